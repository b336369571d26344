// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 4.x, no longer published):
// a shared link with its thumbnail.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String actionUrl;
    public byte[] thumbData;
}
