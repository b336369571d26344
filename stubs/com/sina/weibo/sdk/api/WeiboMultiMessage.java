// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 4.x, no longer published):
// the message handed to the Weibo app.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public BaseMediaObject mediaObject;
}
