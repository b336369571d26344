package com.evdavan.sdk.util;

import android.content.Context;

/**
 * dp/px conversion and the status bar offset.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dp(Context context, int dp) {
        return dip2px(context, dp);
    }

    /** Height of the status bar in px (0 when the system names none). */
    public static int getBarOffset(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
