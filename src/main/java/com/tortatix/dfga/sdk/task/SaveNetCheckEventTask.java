/*
 * Builds a login-check (type "3") or update-check (type "4") network event on a background thread,
 * signs it with an MD5 token and records it. Each constructor fixes the type, the optional url,
 * the check data and the timestamp, and derives the event key from nec. doInBackground reads the
 * task's app id and version, writes "url" and "nec" into the netw JSON and the uid plus check data
 * into the hint. NetCorrect events are only saved to the database. NetError events are saved,
 * uploaded with the first stored device record, and deleted through DeleteEventTask only when the
 * server returns result 0.
 */
package com.tortatix.dfga.sdk.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.LoginCheckDetailResult;
import com.tortatix.dfga.sdk.bean.NetCheckBean;
import com.tortatix.dfga.sdk.bean.ServerResult;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.bean.UpdateCheckResult;
import com.tortatix.dfga.sdk.common.Constant;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.manager.TaskInfoManager;
import com.tortatix.dfga.sdk.net.JsonHelper;
import com.tortatix.dfga.sdk.net.NetCallbackWrapper;
import com.tortatix.dfga.sdk.net.NetService;
import com.tortatix.dfga.sdk.utils.AsyncTaskUtils;
import com.tortatix.dfga.sdk.utils.DeviceUtils;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.Md5Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储测评错误日志任务； 登录/更新检查
 */
public class SaveNetCheckEventTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "SaveEventTask";

    @SuppressLint("StaticFieldLeak")
	private Context mContext;
    private int mTaskId;
    private String mUserId, mUrl, mType, mEventKey;
    /**
     * 9000000 is the only code treated as success; every other value, including 0, makes the event
     * a NetError.
     */
    private int mNec;
    private List<UpdateCheckResult> mUpdateCheckData; // 更新检测数据
    private LoginCheckDetailResult mLoginCheckDetailResult; // 登录检测数据
    /**
     * Set in each constructor rather than in doInBackground, so the timestamp and token describe
     * when the check was reported, even if the task runs later.
     */
    private String mCurrentTime;

    /**
     * Update-check event of type "4" with no url; nec 9000000 gives "NetCorrect" and any other
     * code gives "NetError".
     */
    public SaveNetCheckEventTask(Context context, int taskId, String userId, int mNec, List<UpdateCheckResult> updateCheckResults) {
        if (context != null) this.mContext = context.getApplicationContext();
        this.mTaskId = taskId;
        this.mUserId = userId;
        this.mNec = mNec;
        this.mType = "4";
        // For example, nec 404 gives "NetError" and nec 9000000 gives "NetCorrect".
        this.mEventKey = mNec == 9000000 ? "NetCorrect" : "NetError";
        this.mUpdateCheckData = updateCheckResults;
        mCurrentTime = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Login-check event of type "3" with the request url; it uses the same 9000000 rule for the
     * event key.
     */
    public SaveNetCheckEventTask(Context context, int taskId, String userId, String url, int nec, LoginCheckDetailResult loginCheckDetailResult) {
        if (context != null) this.mContext = context.getApplicationContext();
        this.mTaskId = taskId;
        this.mUserId = userId;
        this.mUrl = url;
        this.mNec = nec;
        this.mType = "3";
        this.mEventKey = mNec == 9000000 ? "NetCorrect" : "NetError";
        this.mLoginCheckDetailResult = loginCheckDetailResult;
        mCurrentTime = String.valueOf(System.currentTimeMillis());
    }


    @Override
    protected Void doInBackground(Void... params) {
        Logger.e("doInbackground");
        // The app id and task version used in the event and the token come from the stored task
        // info for mTaskId.
        TaskInfo taskInfo = TaskInfoManager.getInstance().getTaskInfo(mContext, mTaskId);

        String taskId = String.valueOf(mTaskId);
        String aid = String.valueOf(taskInfo.getAid());
        String taskVersion = taskInfo.getTaskVersion();
        String sessionId = DeviceUtils.getSessionId(mContext);
        // The same token scheme as the other tasks, but the key varies, so NetCorrect and NetError
        // tokens differ for the same task and time.
        String tempStr = mTaskId + aid + mEventKey + mCurrentTime + Constant.PRIVATE_KEY;
        String token = Md5Utils.md5(tempStr);

        Event event = new Event();
        event.setAppId(aid);
        event.setTaskId(taskId);
        event.setTaskVersion(taskVersion);

        event.setEventKey(mEventKey);
        JSONObject jo = new JSONObject();
        // "nec" is always written as a string; "url" is added only when non-empty.
        if (!TextUtils.isEmpty(mUrl)) {
            try {
                jo.put("url", mUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jo.put("nec", String.valueOf(mNec));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            event.setNetw(jo.toString());
        } else {    // 测评的测试目标有可能不含url, 这边先敷衍一下
            try {
                jo.put("nec", String.valueOf(mNec));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            event.setNetw(jo.toString());
        }
        event.setSessionId(sessionId);
        event.setTimestamp(mCurrentTime);
        event.setToken(token);

        NetCheckBean netCheckBean = new NetCheckBean();
        // The uid goes into the hint for both types, whatever data is present.
        netCheckBean.setUid(mUserId);
        // The type and detail are set only when the matching data is non-null; otherwise the event
        // type is left unset and the hint holds only the uid.
        if (TextUtils.equals(mType, "3") && mLoginCheckDetailResult != null) {
            event.setType("3");
            netCheckBean.setDetail(mLoginCheckDetailResult);

        } else if (TextUtils.equals(mType, "4") && mUpdateCheckData != null) {
            event.setType("4");
            netCheckBean.setData(mUpdateCheckData);
        }
        event.setHint(JsonHelper.toJson(netCheckBean));
        Logger.d(TAG, "save event hint: " + JsonHelper.toJson(netCheckBean));
        // 存储事件日志
        Logger.d(TAG, "save event: " + JsonHelper.toJson(event));
        // NetCorrect events are only stored locally; a failed save is tried once more, and a
        // second failure is not logged.
        if (TextUtils.equals(mEventKey, "NetCorrect")) {
            if (!DBManager.getInstance(mContext).saveEvent(event)) {
                Logger.e(TAG, "DfgaSDK save event error! event: " + event);
                // The retry reuses the same event object, so it carries the same timestamp and
                // token as the first attempt.
                DBManager.getInstance(mContext).saveEvent(event);
            }
        } else if (TextUtils.equals(mEventKey, "NetError")) {
            // The event is saved before the upload, so it stays in the database if the upload
            // fails or never answers; the success path removes it.
            DBManager.getInstance(mContext).saveEvent(event);
            // The upload uses the first device row in the database as the device description for
            // this event.
            DeviceInfo deviceInfo = DBManager.getInstance(mContext).getFirstDevice();
            List<Event> errEvents = new ArrayList<>();
            errEvents.add(event);
            NetService.uploadNetCheckErrorEvents(mContext, deviceInfo, errEvents, new NetCallbackWrapper<ServerResult>() {
                @Override
                public void onResponse(ServerResult result) {
                    // Only a non-null result with code 0 counts as success; any other reply leaves
                    // the saved event in place.
                    if (result != null && result.getResult() == 0) {
                        Logger.d("upload login/update log event success.");
                        // The delete runs as its own task because this callback may arrive after
                        // doInBackground has already returned.
                        AsyncTaskUtils.executeTask(new DeleteEventTask(mContext, event));
                    } else {
                        Logger.d("upload login/update log event failed.");
                    }
                }
            });
        }

        // There is no onPostExecute, so nothing runs on the main thread after this method, and the
        // upload reply is handled only in the callback.
        return null;
    }
}
