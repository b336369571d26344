package com.brimemex.onesdk.onesdkcore.net;

/**
 * OneSDK's network mode, set from the channel's dev config, and the OneSDK server's address
 * (system property "onesdk.host" overrides it).
 */
public class DownloadParams {

    public enum NetMode {
        MAINLAND_ONLINE
    }

    private static final String ONESDK_HOST_MAINLAND_ONLINE = "http://onesdk.example";

    private static NetMode sNetMode = NetMode.MAINLAND_ONLINE;

    public static void setNetMode(NetMode netMode) {
        sNetMode = netMode;
    }

    public static boolean checkMainLand() {
        return sNetMode != null && sNetMode.name().startsWith("MAINLAND");
    }

    public static String getOneSDKHost() {
        return System.getProperty("onesdk.host", ONESDK_HOST_MAINLAND_ONLINE);
    }
}
