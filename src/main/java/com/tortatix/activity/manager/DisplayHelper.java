/*
 * Singleton, created lazily through a holder class, that converts dip to pixels using the density
 * of the given context and caches the screen size. initScreenSize must run before getScreenWidth
 * and getScreenHeight return anything but zero, and each later call overwrites the cached values.
 */
package com.tortatix.activity.manager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tortatix.activity.util.Logger2;

public class DisplayHelper {
    private DisplayHelper() {

    }

    public static DisplayHelper getInstance() {
        return DisplayHelper.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final DisplayHelper INSTANCE = new DisplayHelper();
    }

    /**
     * dip转换为px
     *
     * @param context Context
     * @param dip     dip
     * @return px
     */
    public int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates, so adding 0.5 rounds positive values to the nearest pixel: 2 dip at
        // density 2.75 gives 5.5 + 0.5 = 6.0, which becomes 6 instead of 5.
        return (int) (dip * density + 0.5f);
    }

    /**
     * Both stay 0 until initScreenSize succeeds, and they stay 0 if the window manager is missing.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * 初始化手机屏幕的大小
     *
     * @param context Context
     */
    public void initScreenSize(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            Logger2.warn("windowManager is null");
            return;
        }

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the passed object in place; the pixel sizes are read from it
        // afterwards.
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Logger2.info(screenWidth + "x" + screenHeight);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
