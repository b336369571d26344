package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;

/**
 * Entry of OneSDK: creates the channel of this build and hands it out as the API.
 */
public enum OneSDKManagerAPI {

    INSTANCE;

    /** The channel class a channel module ships; the core knows it only by name. */
    private static final String CHANNEL_CLASS = "com.brimemex.onesdk.onesdkcommon.onesdkchannel.OneSDKChannel";

    private OneSDKChannelBase channel;

    /**
     * Must run before any getOneSDKAPI call. The channel is made once; a later call hands it the new
     * game activity.
     */
    public synchronized void initOneSDKAPI(Activity activity) {
        OneSDKContext.setGameActivity(activity);
        if (channel == null) {
            try {
                channel = (OneSDKChannelBase) Class.forName(CHANNEL_CLASS).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("OneSDK channel not found: " + CHANNEL_CLASS, e);
            }
        }
        channel.initChannel(activity);
    }

    public IOneSDKAPI getOneSDKAPI() {
        return channel;
    }

    public IOneSDKAPI getOneSDKAPI(OneSDKAPIType type) {
        return channel;
    }
}
