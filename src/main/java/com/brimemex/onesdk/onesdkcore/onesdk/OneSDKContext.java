package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.Activity;

/**
 * The game's activity, remembered when OneSDK is set up.
 */
public class OneSDKContext {

    private static Activity sGameActivity;

    public static Activity getGameActivity() {
        return sGameActivity;
    }

    public static void setGameActivity(Activity activity) {
        sGameActivity = activity;
    }
}
