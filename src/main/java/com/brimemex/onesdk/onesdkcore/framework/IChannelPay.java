package com.brimemex.onesdk.onesdkcore.framework;

/**
 * The channel tells OneSDK how the payment of the OneSDK order went.
 */
public interface IChannelPay {
    void onOneSDKPayOrderSucceed();

    void onCommonChannelPayFail(int code, String msg);
}
