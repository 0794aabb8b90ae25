/* Stand-in for the Sina Weibo share SDK (not served by any registry): a text object. */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
