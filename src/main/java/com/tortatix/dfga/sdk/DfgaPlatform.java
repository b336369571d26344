/*
 * Singleton entry point of the statistics SDK. initAppInfo stores the task's app id, channel and
 * version, selects the upload host from the AccessType, saves device info, requests the client log
 * config, starts the upload alarm and registers the package receiver. uploadEvent builds each
 * custom event here from the stored task info, signs it with an MD5 token and writes it to the
 * database on a background thread. Network and game-login reports go to task classes run through
 * AsyncTaskUtils.
 */
package com.tortatix.dfga.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.common.AlarmType;
import com.tortatix.dfga.sdk.common.Constant;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.manager.ClientLogConfigManager;
import com.tortatix.dfga.sdk.manager.DeviceInfoManager;
import com.tortatix.dfga.sdk.manager.PreferencesTools;
import com.tortatix.dfga.sdk.manager.TaskInfoManager;
import com.tortatix.dfga.sdk.manager.UploadStrategyManager;
import com.tortatix.dfga.sdk.net.DownloadParams;
import com.tortatix.dfga.sdk.net.JsonHelper;
import com.tortatix.dfga.sdk.receiver.DfgaReceiver;
import com.tortatix.dfga.sdk.task.GameLoginCorrectTask;
import com.tortatix.dfga.sdk.task.GameLoginFailTask;
import com.tortatix.dfga.sdk.task.NetFailUploadTask;
import com.tortatix.dfga.sdk.task.SaveNetCorrectTask;
import com.tortatix.dfga.sdk.utils.AsyncTaskUtils;
import com.tortatix.dfga.sdk.utils.DeviceUtils;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.Md5Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * DFGA统计SDK入口。initAppInfo登记任务并启动设备信息收集、上传配置和定时上传；
 * 事件先存入数据库，由UploadEventService定时上传。
 */
public class DfgaPlatform {

    private static final String TAG = "DfgaPlatform";

    /**
     * Created lazily in getInstance under a lock on the class.
     */
    private static DfgaPlatform INSTANCE = null;

    /**
     * Non-null once registered; registerReceiver checks it so one instance registers only once.
     */
    private DfgaReceiver mReceiver;

    private DfgaPlatform() {
    }

    public static DfgaPlatform getInstance() {
        if (INSTANCE == null) {
            synchronized (DfgaPlatform.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DfgaPlatform();
                }
            }
        }
        return INSTANCE;
    }

    public void setDebugMode(boolean debug) {
        Logger.setDebug(debug);
    }

    public void initAppInfo(Activity activity, int taskId, int appId, int channelId, String version, AccessType accessType) {
        // Everything below gets the application context, so nothing keeps a reference to the
        // Activity.
        Context context = activity.getApplicationContext();
        TaskInfoManager.getInstance().putTaskInfo(context, taskId, appId, channelId, version);
        DownloadParams.setHostViaAccessType(accessType);
        DeviceInfoManager.getInstance().generateDeviceInfoAndSave(context, accessType);
        ClientLogConfigManager.INSTANCE.updateConfigFromNet(context, taskId);
        UploadStrategyManager.getInstance().startAlarm(context, AlarmType.CLIENT_AND_MONITOR);
        // Repeated initAppInfo calls redo each step above but register the receiver only once.
        registerReceiver(context);
    }

    /**
     * 安装/卸载广播不再投递给清单中声明的接收器（API 26起），所以在运行时注册一次
     */
    private synchronized void registerReceiver(Context context) {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new DfgaReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // The call with export flags exists from API 33; older levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * 自定义事件（type "1"），参数以JSON存入hint
     */
    public void uploadEvent(Context context, int taskId, String eventKey, HashMap eventValues) {
        // The application context is captured by the background write instead of the caller's
        // context.
        final Context appContext = context.getApplicationContext();
        // Every field below comes from the task stored by initAppInfo for this taskId.
        TaskInfo taskInfo = TaskInfoManager.getInstance().getTaskInfo(appContext, taskId);
        String aid = String.valueOf(taskInfo.getAid());
        // Epoch milliseconds as text, also used in the token.
        String timestamp = String.valueOf(System.currentTimeMillis());

        final Event event = new Event();
        event.setAppId(aid);
        // Battery is always the literal text "NULL" for custom events.
        event.setBattery("NULL");
        event.setChannel(String.valueOf(taskInfo.getChannelId()));
        event.setTaskId(String.valueOf(taskId));
        event.setTaskVersion(taskInfo.getTaskVersion());
        event.setHint(JsonHelper.mapToJson(eventValues));
        event.setTimestamp(timestamp);
        event.setSessionId(DeviceUtils.getSessionId(appContext));
        // The MD5 input joins taskId, aid, eventKey, timestamp and the private key with no
        // separators; for example, taskId 7, aid "12", key "pay" and timestamp "1000" give
        // "712pay1000" followed by the key.
        event.setToken(Md5Utils.md5(taskId + aid + eventKey + timestamp + Constant.PRIVATE_KEY));
        event.setEventKey(eventKey);
        event.setType("1");
        // The database write runs on the shared AsyncTask pool, so the caller does not wait; a
        // failed save is only logged and the event is lost.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (!DBManager.getInstance(appContext).saveEvent(event)) {
                    Logger.e(TAG, "DfgaSDK save event error!----------" + event);
                }
            }
        });
    }

    public void uploadNetError(Context context, int taskId, String url, String code, String errorType,
                               String netLib, String netLibVersion, Map hintMap) {
        AsyncTaskUtils.executeTask(new NetFailUploadTask(context, taskId, url, code, errorType, netLib, netLibVersion, hintMap));
    }

    public void uploadNetCorrect(Context context, int taskId, String url, String responseCode, int netDelay, Map<String, String> hintMap) {
        AsyncTaskUtils.executeTask(new SaveNetCorrectTask(context, taskId, url, responseCode, netDelay, hintMap));
    }

    /** 游戏服登录成功；任务为最近一次initAppInfo的任务 */
    public void gameLoginCorrect(Context context, String ipPort) {
        // The task id comes from preferences, not from a parameter.
        AsyncTaskUtils.executeTask(new GameLoginCorrectTask(context, PreferencesTools.getTaskid(context), ipPort));
    }

    public void gameLoginError(Context context, String ipPort, String errorCode, String errorMsg) {
        // Uses the same task id source as gameLoginCorrect.
        AsyncTaskUtils.executeTask(new GameLoginFailTask(context, PreferencesTools.getTaskid(context), ipPort, errorCode, errorMsg));
    }
}
