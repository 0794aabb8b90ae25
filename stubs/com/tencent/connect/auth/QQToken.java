/* Stand-in for the Tencent QQ open SDK (not served by any registry): the session token. */
package com.tencent.connect.auth;

public class QQToken {
}
