/*
 * Looks up a color resource by name through RUtil and returns its color value.
 */
package com.brimemex.tool.console.utils;

import android.content.Context;

public class ColorUtil {
    public static int getColor(Context context, String keys) {
        return context.getResources().getColor(RUtil.getResColorId(context, keys));
    }
}
