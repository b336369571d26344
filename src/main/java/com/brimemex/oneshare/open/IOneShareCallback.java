package com.brimemex.oneshare.open;

/**
 * Class Name: IOneShareCallback
 * <p>
 * 分享回调接口
 */

public interface IOneShareCallback {

    /**
     * 分享成功回调
     */
    void onShareSucceed(int platform);

    /**
     * 分享取消回调
     */
    void onShareCancelled(int platform);

    /**
     * 分享失败回调
     */
    void onShareFailed(int platform, String message);
}
