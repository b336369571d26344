/*
 * Builds the endpoint URLs for event upload, config fetch and network checks. Each getter takes
 * its host from a JVM system property and falls back to a static default. setHostViaAccessType
 * switches the client-log default host by region. addTidAid appends the task and app ids stored in
 * preferences as query parameters.
 */
package com.tortatix.dfga.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.manager.PreferencesTools;

import java.util.ArrayList;
import java.util.List;

public class DownloadParams {

    /**
     * 日志上传地址
     */
    private static String CLIENT_LOG_HOST = "https://clientlog.sdkvendor.example";

    /**
     * Hosts behind getMonitorLogConfigUrl and getNetCheckCDN; setHostViaAccessType does not change
     * them.
     */
    private static String MONITOR_LOG_HOST = "http://log1.sdkvendor.example";
    private static String CHECK_LOG_HOST = "http://log.sdkvendor.example";
    /**
     * Chooses the test host in the EAST_ASIA branch of setHostViaAccessType.
     */
    private static boolean IS_TEST = false;

    public final static class CdnUrl {
        public final static String CDN_URL1 = "http://log1.sdkvendor.example/rcwarn";
        public final static String CDN_URL2 = "http://log2.sdkvendor.example/rcwarn";
    }

    public static String getNetCheckCDN(){
        // The system property dfga.checklog.host replaces the default host, and "/rcwarn" is
        // always appended.
        return System.getProperty("dfga.checklog.host", CHECK_LOG_HOST) + "/rcwarn";
    }

    /**
     * 获取CDN列表
     */
    public static List<String> getCDNList() {
        // Returns a new list of exactly two entries, url1 before url2, each of which its own
        // system property can override.
        List<String> cdnUrls = new ArrayList<String>();
        cdnUrls.add(System.getProperty("dfga.cdn.url1", CdnUrl.CDN_URL1));
        cdnUrls.add(System.getProperty("dfga.cdn.url2", CdnUrl.CDN_URL2));
        return cdnUrls;
    }

    /**
     * 获取上传地址
     */
    protected static String getUploadEventUrl() {
        // Uses the current CLIENT_LOG_HOST, so a region set by setHostViaAccessType changes this
        // result unless the property is set.
        return System.getProperty("dfga.clientlog.host", CLIENT_LOG_HOST) + "/rc";
    }

    protected static String getClientLogConfigUrl() {
        return System.getProperty("dfga.clientlog.host", CLIENT_LOG_HOST) + "/getconfig";
    }

    protected static String getMonitorLogConfigUrl() {
        return System.getProperty("dfga.monitorlog.host", MONITOR_LOG_HOST) + "/getconfig";
    }

    /**
     * 通过配置获取正确的地址
     */
    public static String addTidAid(String url, Context context) {
        // Preferences are read even when the url is empty and left unchanged.
        int tid = PreferencesTools.getTaskid(context);
        int aid = PreferencesTools.getAppId(context, tid);
        if (!TextUtils.isEmpty(url)) {
            // For example, tid 3 and aid 7 append "?tid=3&aid=7". A "?" is always used, so the url
            // must not already carry a query.
            url += "?" + "tid=" + tid + "&aid=" + aid;
        }
        return url;
    }

    public static void setHostViaAccessType(AccessType accessType) {
        // Only the default host changes, and the dfga.clientlog.host property still wins. Any
        // other access type keeps the current host.
        switch (accessType) {
            case EAST_ASIA:
                CLIENT_LOG_HOST = IS_TEST ? "https://analysistest.gamepub.example" : "https://analysis.gamepub.example";
                break;
            case MAIN_LAND:
                CLIENT_LOG_HOST = "https://clientlog.sdkvendor.example";
                break;
            default:
                break;
        }
    }
}
