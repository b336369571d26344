/*
 * Stand-in for the NotchFit library: lays the activity out under a translucent status bar and reports
 * the display cutout's top inset of the window, once the window has its insets.
 */
package com.wcl.notchfit;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {
    public static void fitTranslucent(Activity activity, final OnNotchCallBack callBack) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decor.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                int top = cutout == null ? 0 : cutout.getSafeInsetTop();
                callBack.onNotchReady(new NotchProperty(top > 0, top));
            }
        });
    }
}
