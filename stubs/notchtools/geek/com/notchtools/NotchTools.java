/*
 * Stand-in for the NotchTools library: full screen that keeps the status bar, and the top margin the
 * content needs there: the cutout's top inset where the window has one, else the status bar height.
 */
package notchtools.geek.com.notchtools;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.wcl.notchfit.utils.SizeUtils;

import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

public class NotchTools {
    private static final NotchTools FULL_SCREEN_TOOLS = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return FULL_SCREEN_TOOLS;
    }

    public void fullScreenUseStatus(final Activity activity, final OnNotchCallBack callBack) {
        final View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        decor.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decor.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                int top = cutout != null ? cutout.getSafeInsetTop() : SizeUtils.getStatusBarHeight(activity);
                callBack.onNotchPropertyCallback(new NotchProperty(top));
            }
        });
    }
}
