/*
 * Persists SDK settings in one private SharedPreferences file, through static getters and setters
 * that each open that file from the given Context. Task data is stored under a single current-task
 * key and under keys suffixed with the task id, so getTaskInfo rebuilds a TaskInfo from four
 * separate reads. Upload settings for the client log and the monitor log are kept as parallel key
 * sets. Their interval and piece setters drop out-of-range values without writing. Lists such as
 * server IPs and scanned app names go in as JSON strings via JsonHelper and are parsed back on
 * read.
 */
package com.tortatix.dfga.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.bean.ServerIp;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.common.Constant;
import com.tortatix.dfga.sdk.net.JsonHelper;
import com.tortatix.dfga.sdk.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PreferencesTools {

    /**
     * Also serves as the preferences file name, so changing it points every accessor at a
     * different file and previously stored values are no longer found.
     */
    private static final String TAG = "PreferenceManager";

    /**
     * 内部存储模式
     */
    private static final int MODE = Context.MODE_PRIVATE;

    /********************************************常量定义**************************************************/
    //adref_id和afid
    private static final String PREFERENCE_AD_ID = "preference_ad_id";
    private static final String PREFERENCE_ADMONITOR_ID = "preference_ad_monitor_id";
    private static final String PREFERENCE_AF_ID = "preference_af_id";

    //专用日志的标识
    private static final String PREFERENCE_CLIENT_LOG_UPLOAD_STOPPED = "preference_upload_stopped";
    //专用日志的更新间隔
    private static final String PREFERENCE_CLIENT_LOG_INTERVAL_TIME = "preference_interval_time";
    //专用日志的更新条数基本单位
    private static final String PREFERENCE_CLIENT_LOG_PIECE = "preference_piece";

    //检测日志的标识
    private static final String PREFERENCE_MONITOR_LOG_UPLOAD_STOPPED = "preference_monitor_upload_stopped";
    //检测日志的更新间隔
    private static final String PREFERENCE_MONITOR_LOG_INTERVAL_TIME = "preference_monitor_interval_time";
    //检测日志的更新条数基本单位
    private static final String PREFERENCE_MONITOR_LOG_PIECE = "preference_monitor_piece";

    private static final String PREFERENCE_TASK_ID = "preference_task_id";

    private static final String PREFERENCE_SERVER_IP_LIST = "preference_server_ip_list";
    private static final String PREFERENCE_SCAN_APP_LIST = "preference_scan_app_list";
    private static final String PREFERENCE_SCAN_APP_LIST_INTERVAL = "preference_scan_app_list_interval";


    /********************************************常量定义**************************************************/


    private static SharedPreferences getSharedPreferences(Context ctx) {
        // Fetches the preferences on every call rather than caching them; every key in this class
        // lives in this one file.
        return ctx.getSharedPreferences(TAG, MODE);

    }

    /**
     * Each call returns a fresh Editor, so a chain of puts must end with commit or apply on that
     * same Editor or nothing is saved.
     */
    private static SharedPreferences.Editor getEditor(Context ctx) {
        return getSharedPreferences(ctx).edit();
    }


    /**
     * Returns the id of the task last written by putTaskInfo, or 0 if none has been stored.
     */
    public synchronized static int getTaskid(Context context) {
        return getSharedPreferences(context).getInt(PREFERENCE_TASK_ID, 0);
    }

    public synchronized static int getAppId(Context context, int taskId) {
        return getSharedPreferences(context).getInt(generateAppId(taskId), 0);
    }

    private synchronized static int getChannelId(Context context, int taskId) {
        return getSharedPreferences(context).getInt(generateChannelId(taskId), 0);
    }

    public synchronized static String getTaskVersion(Context context, int taskId) {
        return getSharedPreferences(context).getString(generateVersion(taskId), "");
    }


    /**
     * Builds the TaskInfo from the per-task keys. For a task never stored, aid and channel id come
     * back as 0 and the version as an empty string, which TaskInfoManager then rejects.
     */
    public synchronized static TaskInfo getTaskInfo(Context context, int taskId) {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setTid(taskId);
        taskInfo.setAid(getAppId(context, taskId));
        taskInfo.setChannelId(getChannelId(context, taskId));
        taskInfo.setTaskVersion(getTaskVersion(context, taskId));
        return taskInfo;
    }


    /**
     * Writes the task id as the current one plus its three per-task fields in one Editor; with tid
     * 7 the keys are task_app_id_7, task_channel_id_7 and task_task_version_7. apply writes to
     * disk in the background but updates the in-memory values at once, so an immediate getTaskInfo
     * already sees them.
     */
    public synchronized static void putTaskInfo(Context context, TaskInfo taskInfo) {
        int tid = taskInfo.getTid();
        getEditor(context).putInt(PREFERENCE_TASK_ID, tid).
                putInt(generateAppId(tid), taskInfo.getAid()).
                putInt(generateChannelId(tid), taskInfo.getChannelId()).
                putString(generateVersion(tid), taskInfo.getTaskVersion()).
                apply();
    }


    public synchronized static boolean isClientLogUploadStopped(Context context) {
        return getSharedPreferences(context).getBoolean(PREFERENCE_CLIENT_LOG_UPLOAD_STOPPED, false);
    }

    /**
     * commit writes synchronously before returning, unlike the apply used for task data.
     */
    public synchronized static void setClientLogUploadStopped(Context context, boolean stopped) {
        getEditor(context).
                putBoolean(PREFERENCE_CLIENT_LOG_UPLOAD_STOPPED, stopped).commit();
    }

    public synchronized static int getClientLogIntervalTime(Context context) {
        return getSharedPreferences(context).
                getInt(PREFERENCE_CLIENT_LOG_INTERVAL_TIME,Constant.RcInterval.INTERVAL_DEFAULT);
    }

    public synchronized static void setClientLogIntervalTime(Context context, int time) {
        // A value is kept if it lies within INTERVAL_MIN to INTERVAL_MAX or equals either stop
        // code. Anything else returns without writing, leaving the previous interval in place.
        if((time < Constant.RcInterval.INTERVAL_MIN ||
                time > Constant.RcInterval.INTERVAL_MAX) &&
                time != Constant.IntervalConfig.INTERVAL_CODE_STOP_UPLOAD_AND_CLEAR &&
                time != Constant.IntervalConfig.INTERVAL_CODE_STOP_ALL){
            return;
        }
        getEditor(context).
                putInt(PREFERENCE_CLIENT_LOG_INTERVAL_TIME, time).commit();
    }

    public synchronized static int getClientLogUpdatePiece(Context context) {
        return getSharedPreferences(context).
                getInt(PREFERENCE_CLIENT_LOG_PIECE, Constant.UploadSize.DB_EVENT_UPDATE_SIZE_DEFAULT);
    }


    public synchronized static void setClientLogUpdatePiece(Context context, int piece) {
        // The incoming piece is scaled by 5 before the range check, so piece 4 stores 20 if 20
        // lies within DB_EVENT_UPDATE_SIZE_MIN and DB_EVENT_UPDATE_SIZE_MAX. An out-of-range
        // result is dropped silently.
        int realPiece = piece * 5;
        if(realPiece > Constant.UploadSize.DB_EVENT_UPDATE_SIZE_MAX ||
                realPiece < Constant.UploadSize.DB_EVENT_UPDATE_SIZE_MIN){
            return;
        }
        getEditor(context).
                putInt(PREFERENCE_CLIENT_LOG_PIECE, realPiece).commit();
    }

    public synchronized static boolean isMonitorLogUploadStopped(Context context) {
        return getSharedPreferences(context).getBoolean(PREFERENCE_MONITOR_LOG_UPLOAD_STOPPED, false);
    }

    public synchronized static void setMonitorLogUploadStopped(Context context, boolean stopped) {
        getEditor(context).
                putBoolean(PREFERENCE_MONITOR_LOG_UPLOAD_STOPPED, stopped).commit();
    }

    public synchronized static int getMonitorLogIntervalTime(Context context) {
        return getSharedPreferences(context).
                getInt(PREFERENCE_MONITOR_LOG_INTERVAL_TIME, Constant.RcInterval.INTERVAL_DEFAULT);
    }

    /**
     * Same acceptance rule as setClientLogIntervalTime, applied to the monitor log key.
     */
    public synchronized static void setMonitorLogIntervalTime(Context context, int time) {
        if((time < Constant.RcInterval.INTERVAL_MIN ||
                time > Constant.RcInterval.INTERVAL_MAX) &&
                time != Constant.IntervalConfig.INTERVAL_CODE_STOP_UPLOAD_AND_CLEAR &&
                time != Constant.IntervalConfig.INTERVAL_CODE_STOP_ALL){
            return;
        }
        getEditor(context).
                putInt(PREFERENCE_MONITOR_LOG_INTERVAL_TIME, time).commit();
    }

    public synchronized static int getMonitorLogUpdatePiece(Context context) {
        return getSharedPreferences(context).
                getInt(PREFERENCE_MONITOR_LOG_PIECE, Constant.UploadSize.DB_EVENT_UPDATE_SIZE_DEFAULT);
    }


    public synchronized static void setMonitorLogUpdatePiece(Context context, int piece) {
        // Scales by 5 and range-checks exactly like setClientLogUpdatePiece.
        int realPiece = piece * 5;
        if(realPiece > Constant.UploadSize.DB_EVENT_UPDATE_SIZE_MAX ||
                realPiece < Constant.UploadSize.DB_EVENT_UPDATE_SIZE_MIN){
            return;
        }
        getEditor(context).
                putInt(PREFERENCE_MONITOR_LOG_PIECE, realPiece).commit();
    }


    /**
     * Not synchronized, like the other id, server and scan accessors below. When unset it returns
     * the four-letter string NULL, not a null reference.
     */
    public static String getAdId(Context ctx) {
        return getSharedPreferences(ctx).getString(PREFERENCE_AD_ID, "NULL");
    }

    @Deprecated
    public static void setAdmonitorId(Context ctx, String admonitorId) {
        getEditor(ctx).
                putString(PREFERENCE_ADMONITOR_ID, admonitorId).commit();
    }

    @Deprecated
    public static String getAdmonitorId(Context ctx) {
        return getSharedPreferences(ctx).getString(PREFERENCE_ADMONITOR_ID, "NULL");
    }

    public static void setAdId(Context ctx, String adId) {
        getEditor(ctx).
                putString(PREFERENCE_AD_ID, adId).commit();
    }

    public static void setAfId(Context ctx, String afId) {
        getEditor(ctx).
                putString(PREFERENCE_AF_ID, afId).commit();
    }

    public static String getAfId(Context ctx) {
        return getSharedPreferences(ctx).getString(PREFERENCE_AF_ID, "NULL");
    }

    /**
     * Per-task key builders; the suffix is the decimal task id, so each task gets its own set of
     * keys.
     */
    private static String generateAppId(int taskId) {
        return "task_app_id_" + taskId;
    }

    private static String generateChannelId(int taskId) {
        return "task_channel_id_" + taskId;
    }

    private static String generateVersion(int taskId) {
        return "task_task_version_" + taskId;
    }

    /**
     * Writes nothing and returns false for a null or empty list, so an existing stored list
     * survives; otherwise returns the commit result.
     */
    public static boolean setServerIpList(Context context, List<ServerIp> list) {
        boolean isSuccess = false;
        if (list != null && list.size() > 0) {
            String json = JsonHelper.toJson(list);
            isSuccess =  getEditor(context).
                    putString(PREFERENCE_SERVER_IP_LIST, json).commit();
        }
        return isSuccess;
    }

    private static List<ServerIp> getServerIpList(Context context) {
        return JsonHelper.parseJson(getSharedPreferences(context).getString(PREFERENCE_SERVER_IP_LIST, ""),
                new TypeToken<List<ServerIp>>(){});
    }

    /**
     * Only the host part of url is compared, against each stored name, both trimmed, so scheme,
     * port and path do not matter. The first match in list order wins. Returns null if the url is
     * malformed, no list is stored, or no name matches.
     */
    public static ServerIp getServerIpBean(Context context, String url) {
        List<ServerIp> list = getServerIpList(context);
        URL uri = null;
        try {
            // A malformed url only prints the stack trace; uri stays null and the method falls
            // through to return null.
            uri = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (uri != null) {
            String host = uri.getHost();
            if (list != null && list.size() > 0) {
                for (ServerIp ip : list) {
                    if (TextUtils.equals(ip.getName().trim(), host.trim())) {
                        return ip;
                    }
                }
            }
        }

        return null;
    }

    /**
     * A null list is logged and ignored, while an empty list is still stored.
     */
    public static void setAppScanList(Context context, List<String> appList) {
        if (appList != null) {
            getEditor(context).putString(PREFERENCE_SCAN_APP_LIST, JsonHelper.toJson(appList)).apply();
        } else {
            Logger.d(TAG, "setAppScanList list ------- is empty!!!!");
        }
    }

    /**
     * Returns a new empty list when nothing is stored; otherwise the result is whatever
     * JsonHelper.parseJson returns.
     */
    public static List<String> getAppScanList(Context context) {
        List<String> mList = new ArrayList<>();
        String json = getSharedPreferences(context).getString(PREFERENCE_SCAN_APP_LIST, "");
        if (!TextUtils.isEmpty(json)) {
            mList = JsonHelper.parseJson(json, new TypeToken<List<String>>(){});
        }
        return mList;
    }

    public static void setAppScanInterval(Context context, long interval) {
        getEditor(context).putLong(PREFERENCE_SCAN_APP_LIST_INTERVAL, interval).commit();
    }

    public static long getAppScanInterval(Context context) {
        // 0 means no interval has been stored.
        return getSharedPreferences(context).getLong(PREFERENCE_SCAN_APP_LIST_INTERVAL, 0L);
    }
}
