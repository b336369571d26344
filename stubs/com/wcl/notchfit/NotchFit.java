/*
 * Stand-in for the NotchFit library (com.wcl.notchfit.NotchFit): lays the window out under a
 * translucent status bar and into the cutout, then reports the cutout read from the window's real
 * insets once the window is attached.
 */
package com.wcl.notchfit;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {

    public static void fitTranslucent(Activity activity, final OnNotchCallBack callBack) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                int notchHeight = 0;
                WindowInsets insets = decorView.getRootWindowInsets();
                if (Build.VERSION.SDK_INT >= 28 && insets != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    notchHeight = cutout != null ? cutout.getSafeInsetTop() : 0;
                }
                callBack.onNotchReady(new NotchProperty(notchHeight > 0, notchHeight));
            }
        });
    }
}
