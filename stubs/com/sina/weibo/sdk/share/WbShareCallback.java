// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 4.x, no longer published):
// receives the result the Weibo app sends back.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
