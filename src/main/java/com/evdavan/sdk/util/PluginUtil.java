package com.evdavan.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Reads resources from a plugin APK file.
 */
public final class PluginUtil {

    private PluginUtil() {
    }

    /** The resources of the APK at apkPath, or null when there is no such file or it can't be read. */
    public static Resources loadPluginResources(Context context, String apkPath) {
        if (apkPath == null || !new File(apkPath).isFile()) {
            return null;
        }
        try {
            AssetManager assets = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assets, apkPath);
            Resources host = context.getResources();
            return new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
        } catch (Exception e) {
            return null;
        }
    }

    /** The id of string resource key in the plugin's package, or 0. */
    public static int getPluginResourceId(Context context, String apkPath, String packageName, String key) {
        Resources resources = loadPluginResources(context, apkPath);
        if (resources == null || packageName == null) {
            return 0;
        }
        return resources.getIdentifier(key, "string", packageName);
    }
}
