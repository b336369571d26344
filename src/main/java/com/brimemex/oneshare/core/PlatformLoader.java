/*
 * Builds platform handlers by reflection and initializes each one with the config map last passed
 * to setConfigs. Until setConfigs runs, handlers receive null.
 */
package com.brimemex.oneshare.core;

import android.app.Activity;

import java.util.Map;

public class PlatformLoader {
    public interface PlatformInitializer {
        void initialize(Activity activity, Map<String, ShareConfigItem> ids);
    }

    static private Map<String, ShareConfigItem> appConfigs = null;

    public static <T extends PlatformInitializer> T create(
            Class<T> clazz,
            Activity activity) {
        T content = null;
        try {
            // newInstance needs a public no-argument constructor on the handler class.
            content = clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        assert content != null;
        content.initialize(activity, appConfigs);

        return content;
    }

    public static void setConfigs(Map<String, ShareConfigItem> configs) {
        appConfigs = configs;
    }
}
