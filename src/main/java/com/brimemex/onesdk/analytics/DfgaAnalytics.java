/*
 * Forwards analytics events and network and game-login reports to DfgaPlatform, but only while
 * DownloadParams.checkMainLand() holds. Each instance carries a task id fixed at construction, and
 * that id is sent with every event logged through it. initAppInfo must run first, with a non-null
 * activity: it stores the application context that logEvent needs and chooses the version string
 * to report. The log helpers build small parameter maps and pass them through logEvent, while the
 * upload methods call the platform directly.
 */
package com.brimemex.onesdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brimemex.framework.base.log.Log;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevFacade;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;
import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public final class DfgaAnalytics implements IOneSDKAnalytics {

    private static final String TAG = "DfgaAnalytics";

    /**
     * Task id for the SDK's own events; initAppInfo reports a fixed version for it, and network
     * uploads always use it.
     */
    public static final int ONE_TASK_ID = 2;

    /**
     * Task id for game events; initAppInfo reports the host app's versionName for it.
     */
    public static final int GAME_TASK_ID = 3;

    private static final String ONESDK_VOLLEY = "Volley-OneSdk";

    private static final String ONESDK_VOLLEY_VERSION = "1.0.0";

    /**
     * Passed to DfgaPlatform.initAppInfo and to every uploadEvent made by logEvent.
     */
    private int mTaskId;

    /**
     * Stays null until initAppInfo passes both checks; while null, logEvent returns without
     * uploading.
     */
    private Context mContext;

    public DfgaAnalytics(int type) {
        mTaskId = type;
    }

    /**
     * Looks up the host package's own PackageInfo and returns its versionName, or the literal
     * string "null" when the lookup throws NameNotFoundException.
     */
    public String getAppVersion(Context context){
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String version = "null";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return version;
        }
        version = packageInfo.versionName;
        return version;
    }

    /**
     * The appId and appKey arguments are never read; the ids come from OneSDKDevFacade. Outside
     * mainland, or with a null activity, it returns before setting mContext, so later events for
     * this instance are dropped.
     */
    @Override
    public void initAppInfo(Activity gameActivity, String appId, String appKey) {
        //Dfga只在大陆生效
        if (!DownloadParams.checkMainLand()) {
            LogUtil.d(TAG, "NOT MAINLAND");
            return;
        }
        if (gameActivity == null) {
            LogUtil.d(TAG, "GameActivity is NULL");
            return ;
        }
        mContext = gameActivity.getApplicationContext();
        String version;
        // For example, an instance built with ONE_TASK_ID reports "4.3.0", while a GAME_TASK_ID
        // instance reports the app's versionName.
        if (mTaskId == ONE_TASK_ID) {
            version = "4.3.0";
        }else{
            version = getAppVersion(mContext);
        }
        // Debug mode follows the framework log setting and is applied before the platform is
        // initialised.
        DfgaPlatform.getInstance().setDebugMode(Log.isDebug());
        DfgaPlatform.getInstance().initAppInfo(gameActivity, mTaskId,
                                               OneSDKDevFacade.INSTANCE.getAppId(),
                                               OneSDKDevFacade.INSTANCE.getChannelId(),
                                               version, AccessType.MAIN_LAND);
    }

    /**
     * Both guards are checked on every call, so events are skipped when the region check fails at
     * send time, even after a successful init.
     */
    @Override
    public void logEvent(String eventName, HashMap paramMap) {
        if (!DownloadParams.checkMainLand()) {
            LogUtil.d(TAG, "NOT MAINLAND");
            return;
        }
        if (mContext == null) {
            LogUtil.d(TAG, "GameActivity is NULL");
            return ;
        }
        DfgaPlatform.getInstance().uploadEvent(mContext, mTaskId, eventName, paramMap);
    }

    public void logLoginSDK(String userId) {
        HashMap logDataMap = new HashMap();
        logDataMap.put("userid", userId);
        logEvent("loginSDK", logDataMap);
    }

    public void logStartSDK() {
        logEvent("startSDK", null);
    }

    public void logLogoutSDK(String userId) {
        HashMap logDataMap = new HashMap();
        logDataMap.put("userid", userId);
        logEvent("logoutSDK", logDataMap);
    }

    /**
     * The "params" key is rewritten for each non-null argument, so only the last one's class is
     * kept; for {"a", null, 5} the map ends with params = Integer.class.
     */
    public void logInterfaceSDK(String name, Object[] objects) {
        HashMap logDataMap = new HashMap();
        logDataMap.put("name", name);

        Log.getLog(DfgaAnalytics.class.getSimpleName()).d("name = " + name);
        if (objects != null) {
            for (Object obj : objects) {
                if (null != obj) {
                    logDataMap.put("params",obj.getClass());
                    Log.getLog(DfgaAnalytics.class.getSimpleName()).d("objects = "+ objects.getClass());
                }
            }
        }

        logEvent("logInterfaceSDK", logDataMap);
    }

    public void logVersionSDK(String coreVersion, String channelName) {
        HashMap channelVersionMap = new HashMap();
        channelVersionMap.put("coreVersion", coreVersion);
        channelVersionMap.put("channelName", channelName);
        logEvent("logVersionSDK", channelVersionMap);
    }

    /**
     * Always reported under ONE_TASK_ID with the fixed Volley name and version, whatever task id
     * this instance holds.
     */
    public void uploadNetError(String latestUrl, String code,
                               String error_type, Map hintMap) {
        if (DownloadParams.checkMainLand()) {
            DfgaPlatform.getInstance().uploadNetError(mContext, ONE_TASK_ID, latestUrl, code,
                    error_type, ONESDK_VOLLEY, ONESDK_VOLLEY_VERSION, hintMap);
        }
    }

    public void uploadNetCorrect(String latestUrl, String statrtTime, int delayTime, Map<String, String> hintMap) {
        if (DownloadParams.checkMainLand()){
            DfgaPlatform.getInstance().uploadNetCorrect(mContext, ONE_TASK_ID, latestUrl, statrtTime, delayTime, hintMap);
        }
    }

    /**
     * Game-login results are sent without a task id, only the stored context and the address
     * string.
     */
    public void uploadGameLoginCorrect(String ipPort) {
        if (DownloadParams.checkMainLand()) {
            DfgaPlatform.getInstance().gameLoginCorrect(mContext, ipPort);
        }
    }

    public void uploadGameLoginError(String ipPort, String errorTime, String errorStr) {
        if (DownloadParams.checkMainLand()) {
            DfgaPlatform.getInstance().gameLoginError(mContext, ipPort, errorTime, errorStr);
        }
    }
}
