/* Stand-in for the Tencent QQ open SDK (not served by any registry): an error report. */
package com.tencent.tauth;

public class UiError {
}
