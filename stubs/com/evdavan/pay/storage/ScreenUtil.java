/*
 * Stand-in for the evdavan pay SDK's screen helper (com.evdavan.pay.storage.ScreenUtil): the real
 * size of the activity's display.
 */
package com.evdavan.pay.storage;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {

    public static ScreenSize getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        ScreenSize size = new ScreenSize();
        size.width = dm.widthPixels;
        size.height = dm.heightPixels;
        return size;
    }

    public static class ScreenSize {
        public int width;
        public int height;
    }
}
