package com.evdavan.sdk.platform;

import android.app.Activity;
import android.content.Context;

import com.evdavan.sdk.EvdavanPlatform;

/**
 * SDK start-up: init, app info and the channel id.
 */
public interface GameApp {

    void init(Context context, EvdavanPlatform.OnInitListener listener);

    void initAppInfo(Activity context, int aid, String appKey);

    int getChannelId(Context context);
}
