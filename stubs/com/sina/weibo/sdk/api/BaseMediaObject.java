/* Stand-in for the Sina Weibo share SDK (not served by any registry): common type of the
   message objects. */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
