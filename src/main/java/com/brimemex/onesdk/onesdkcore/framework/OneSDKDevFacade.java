package com.brimemex.onesdk.onesdkcore.framework;

/**
 * The app id, app key and channel id that the game passed to OneSDK init.
 */
public enum OneSDKDevFacade {

    INSTANCE;

    private int mAppId;
    private String mAppKey = "";
    private int mChannelId;

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelId(int channelId) {
        mChannelId = channelId;
    }
}
