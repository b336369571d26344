// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 4.x, no longer published):
// shared text.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
