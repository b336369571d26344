/*
 * Keeps one lazily created, process-wide holder of two DfgaAnalytics instances. The game-task
 * instance is built and initialised in the private constructor, and logEvent forwards to it. The
 * SDK-task instance is built only on the first getOneSDKAnalytics call. Each reads the game
 * activity from OneSDKContext when it is created, so if that activity is null then, the instance
 * keeps no context and its events are dropped.
 */
package com.brimemex.onesdk.analytics;

import android.content.Context;

import com.brimemex.onesdk.onesdkcore.IProguard;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevFacade;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKContext;

import java.util.HashMap;

public final class OneSDKAnalyticsAPI implements IProguard {

    private DfgaAnalytics mOneSDKDfgaAnalytics;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private volatile static OneSDKAnalyticsAPI INSTANCE = null;

    private IOneSDKAnalytics mIOneSDKAnalytics;

    /**
     * The context argument is ignored; this just delegates to the no-argument form.
     */
    @Deprecated
    public static OneSDKAnalyticsAPI getInstance(Context context) {
        return getInstance();
    }

    public static OneSDKAnalyticsAPI getInstance() {
        if (INSTANCE == null) {
            synchronized (OneSDKAnalyticsAPI.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OneSDKAnalyticsAPI();
                }
            }
        }
        return INSTANCE;
    }

    private OneSDKAnalyticsAPI() {
        initAppInfo();
    }

    /**
     * Runs once, from the constructor, passing ids from OneSDKDevFacade; the null check keeps it
     * from making a second instance.
     */
    private void initAppInfo() {
        if (mIOneSDKAnalytics == null) {
            // init dfga
            mIOneSDKAnalytics = new DfgaAnalytics(DfgaAnalytics.GAME_TASK_ID);

            mIOneSDKAnalytics.initAppInfo(OneSDKContext.getGameActivity()
                    , String.valueOf(OneSDKDevFacade.INSTANCE.getAppId()),
                                          OneSDKDevFacade.INSTANCE.getAppKey());
        }
    }

    public DfgaAnalytics getOneSDKAnalytics() {
        if (mOneSDKDfgaAnalytics == null) {
            mOneSDKDfgaAnalytics = new DfgaAnalytics(DfgaAnalytics.ONE_TASK_ID);
            // The placeholder id and key are not read by DfgaAnalytics.initAppInfo, which takes
            // its ids from OneSDKDevFacade.
            mOneSDKDfgaAnalytics.initAppInfo(OneSDKContext.getGameActivity(), "", "");
        }
        return mOneSDKDfgaAnalytics;
    }

    public void logEvent(String eventName, HashMap paramMap){
        if (mIOneSDKAnalytics != null) {
            mIOneSDKAnalytics.logEvent(eventName, paramMap);
        }
    }
}
