package com.evdavan.sdk.util;

import android.os.SystemClock;

/**
 * Guards against repeated taps: a click within 500 ms of the last one counts as fast.
 */
public final class ClickUtil {

    private static final long INTERVAL = 500L;
    private static long lastClickTime;

    private ClickUtil() {
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < INTERVAL;
        lastClickTime = now;
        return fast;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }
}
