/*
 * Formats epoch milliseconds as local date-time text.
 */
package com.evdavan.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** Milliseconds as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long millis) {
        // A new formatter is built on each call, because a SimpleDateFormat instance is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
