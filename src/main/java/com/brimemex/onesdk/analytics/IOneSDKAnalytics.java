/*
 * Analytics contract: takes the game activity with app ids, and logs named events with parameter
 * maps.
 */
package com.brimemex.onesdk.analytics;

import android.app.Activity;

import java.util.HashMap;

public interface IOneSDKAnalytics {

    void initAppInfo(Activity gameActivity, String appId, String appKey);

    void logEvent(String eventName, HashMap paramMap);
}
