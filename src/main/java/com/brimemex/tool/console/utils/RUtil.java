/*
 * Resolves resources by name and type in the context's own package through getIdentifier, with one
 * thin wrapper per resource type.
 */
package com.brimemex.tool.console.utils;

import android.content.Context;

/**
 * Looks up the host's resources by name, so the console works under any package's R.
 */
public class RUtil {
    private static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists; callers can test
        // for that.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getResViewId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getResDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getResColorId(Context context, String name) {
        return getResId(context, name, "color");
    }

    public static String getResString(Context context, String name) {
        // A missing string name gives id 0, and getString then throws Resources.NotFoundException
        // instead of returning a default.
        return context.getString(getResId(context, name, "string"));
    }
}
