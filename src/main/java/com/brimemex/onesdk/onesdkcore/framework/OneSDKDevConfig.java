/*
 * Fixed pair of network mode and locale mode that a channel returns from initOneSDKDevEnv;
 * initChannel copies both into DownloadParams and OneSDKLocalConfig. It is made only through
 * Builder, which takes the net mode in its constructor and lets the locale be changed.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;

/**
 * The environment a channel runs OneSDK in: which servers and which region.
 */
public class OneSDKDevConfig {

    private final DownloadParams.NetMode netMode;
    private final OneSDKLocalConfig.LocaleMode localeMode;

    private OneSDKDevConfig(Builder builder) {
        this.netMode = builder.netMode;
        this.localeMode = builder.localeMode;
    }

    public DownloadParams.NetMode getNetMode() {
        return netMode;
    }

    public OneSDKLocalConfig.LocaleMode getLocaleMode() {
        return localeMode;
    }

    public static class Builder {
        private final DownloadParams.NetMode netMode;
        /**
         * MAINLAND unless localeMode is called before build. build copies the current values, so
         * changing the builder afterwards doesn't alter a config already built.
         */
        private OneSDKLocalConfig.LocaleMode localeMode = OneSDKLocalConfig.LocaleMode.MAINLAND;

        public Builder(DownloadParams.NetMode netMode) {
            this.netMode = netMode;
        }

        public Builder localeMode(OneSDKLocalConfig.LocaleMode localeMode) {
            this.localeMode = localeMode;
            return this;
        }

        public OneSDKDevConfig build() {
            return new OneSDKDevConfig(this);
        }
    }
}
