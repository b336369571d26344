/*
 * Stand-in for the evdavan pay SDK's statistics helper (com.evdavan.pay.storage.Analytics): it
 * registers the account SDK as a task of the DFGA analytics SDK and hands every event to
 * DfgaPlatform. Events before init are dropped, as DFGA has no task to file them under.
 */
package com.evdavan.pay.storage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaPlatform;

import java.util.HashMap;

public class Analytics {

    /** The DFGA task id of the account SDK's events. */
    public static final int TASK_ID = 1;

    private static final String TAG = "Analytics";
    private static final Analytics instance = new Analytics();

    private volatile boolean initialized;

    private Analytics() {
    }

    public static Analytics getInstance() {
        return instance;
    }

    public static Analytics init() {
        return instance;
    }

    public void init(Context context, int appId, int channelId, String version, AccessType accessType) {
        if (context instanceof Activity) {
            DfgaPlatform.getInstance().initAppInfo((Activity) context, TASK_ID, appId, channelId, version, accessType);
            initialized = true;
        } else {
            Log.w(TAG, "init needs an Activity");
        }
    }

    public void setDebugMode(boolean debug) {
        DfgaPlatform.getInstance().setDebugMode(debug);
    }

    public static void onEvent(Context context, String event, HashMap<String, String> params) {
        if (!instance.initialized) {
            Log.w(TAG, "not initialized, event dropped: " + event);
            return;
        }
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, event, params);
    }

    public static void trackEvent(Context context, String event, HashMap<String, String> params) {
        onEvent(context, event, params);
    }

    public static void track(Context context, String event, HashMap<String, String> params) {
        onEvent(context, event, params);
    }
}
