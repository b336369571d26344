package com.brimemex.onesdk.onesdkcore.framework;

/**
 * The channel tells OneSDK how its own login and OneSDK's verification of it went.
 */
public interface IChannelLogin {
    void onCommonChannelLoginSucceed();

    void onCommonChannelLoginFail(int code, String msg);

    void onOneSDKLoginSucceed();

    void onOneSDKLoginFail(int code, String msg);
}
