package com.brimemex.onesdk.onesdkcore.framework;

/**
 * The channel tells OneSDK that its SDK is ready.
 */
public interface IChannelInit {
    void onChannelInitSucceed();
}
