package com.brimemex.onesdk.onesdkcore.net;

/**
 * OneSDK's network mode, set from the channel's dev config.
 */
public class DownloadParams {

    public enum NetMode {
        MAINLAND_ONLINE
    }

    private static NetMode sNetMode = NetMode.MAINLAND_ONLINE;

    public static void setNetMode(NetMode netMode) {
        sNetMode = netMode;
    }

    public static boolean checkMainLand() {
        return sNetMode != null && sNetMode.name().startsWith("MAINLAND");
    }
}
