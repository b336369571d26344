package com.brimemex.onesdk.onesdkcore.framework;

/**
 * OneSDK tells the channel how the verification of its login went.
 */
public interface IOneSDKChannelLogin {
    void onOneSDKChannelLoginSucceed(String extraOne);

    void onOneSDKChannelLoginFailed(int errorCode, String msg);
}
