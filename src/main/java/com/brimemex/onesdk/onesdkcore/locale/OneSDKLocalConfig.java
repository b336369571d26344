package com.brimemex.onesdk.onesdkcore.locale;

/**
 * The region OneSDK runs in, as the channel's dev config sets it.
 */
public class OneSDKLocalConfig {

    public enum LocaleMode {
        MAINLAND
    }

    private static LocaleMode localeMode;

    public static LocaleMode getLocaleMode() {
        return localeMode;
    }

    public static void setLocaleMode(LocaleMode mode) {
        localeMode = mode;
    }
}
