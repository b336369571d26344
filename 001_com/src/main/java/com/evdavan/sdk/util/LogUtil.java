package com.evdavan.sdk.util;

/**
 * Float-window log; goes to {@link LogUtil2}'s debug output.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        LogUtil2.debug(tag, msg);
    }
}
