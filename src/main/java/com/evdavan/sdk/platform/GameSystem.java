/*
 * Declares the contract for a game-side system layer: per-activity float-view hiding, full-screen
 * and debug switches, lifecycle callbacks tagged with a mark string, a device id lookup, and a
 * readable and writable flag for hiding charge info.
 */
package com.evdavan.sdk.platform;

import android.app.Activity;
import android.content.Context;

/**
 * Game lifecycle hooks, float view visibility and system settings.
 */
public interface GameSystem {

    void setHideFloatView(Activity activity, String mark, boolean isHide);

    void setFullScreen(Context context, boolean enabled);

    boolean isFullScreen(Context context);

    void setDebugMode(Context context, boolean isDebug);

    void onCreate(String mark);

    void onResume(Activity activity, String mark);

    void onPause(Activity activity, String mark);

    void onAttachedToWindow(Activity activity, String mark);

    void onDestroy(String mark);

    String getDeviceId(Context context);

    void hidePersonChargeInfo(Context context, boolean hide);

    boolean isHidePersonChargeInfo(Context context);
}
