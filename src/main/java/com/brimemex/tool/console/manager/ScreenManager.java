/*
 * Converts dp to pixels as dp times density plus 0.5, truncated, so 3 dp at density 1.5 gives 5.
 */
package com.brimemex.tool.console.manager;

import android.content.Context;

public class ScreenManager {
    private static final ScreenManager INSTANCE = new ScreenManager();

    public static ScreenManager getInstance() {
        return INSTANCE;
    }

    public int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
