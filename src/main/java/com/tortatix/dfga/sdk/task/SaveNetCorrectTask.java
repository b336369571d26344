/*
 * Records a successful network request as a "NetCorrect" event in the local database on a worker
 * thread, instead of sending it at once. The event carries the same TaskInfo-derived fields and
 * token scheme as the failure path. Its netw JSON holds the URL, response code, delay and the IPs
 * the host resolves to. The timestamp is fixed at construction and shared by the event and its
 * token.
 */
package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.common.Constant;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.manager.TaskInfoManager;
import com.tortatix.dfga.sdk.net.JsonHelper;
import com.tortatix.dfga.sdk.utils.DeviceUtils;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.Md5Utils;
import com.tortatix.dfga.sdk.utils.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SaveNetCorrectTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "SaveEventTask";
    /**
     * Event key, also part of the token input.
     */
    private static final String NET_CORRECT_KEY = "NetCorrect";

    private Context mContext;
    private int mTaskId;
    private String mUrl, mResponseCode;
    private Map<String, String> mHintMap;
    /**
     * Caller-measured delay, stored as-is under "ndl".
     */
    private int mNetDelay;
    private String mCurrentTime;

    public SaveNetCorrectTask(Context context, int taskId, String url, String responseCode, int netDelay, Map<String, String> hintMap) {
        if (context != null) this.mContext = context.getApplicationContext();
        this.mTaskId = taskId;
        this.mHintMap = hintMap;
        this.mUrl = url;
        this.mResponseCode = responseCode;
        this.mNetDelay = netDelay;
        mCurrentTime = String.valueOf(System.currentTimeMillis());
    }

    @Override
    protected Void doInBackground(Void... params) {
        TaskInfo taskInfo = TaskInfoManager.getInstance().getTaskInfo(mContext, mTaskId);

        String taskId = String.valueOf(mTaskId);
        String aid = String.valueOf(taskInfo.getAid());
        String taskVersion = taskInfo.getTaskVersion();
        String sessionId = DeviceUtils.getSessionId(mContext);
        String channel = String.valueOf(taskInfo.getChannelId());
        // Same token scheme as NetFailUploadTask; only the key differs. For example, task 7 with
        // aid 100 gives "7100NetCorrect", then the timestamp and the key.
        String tempStr = mTaskId + aid + NET_CORRECT_KEY + mCurrentTime + Constant.PRIVATE_KEY;
        String token = Md5Utils.md5(tempStr);
        Event event = new Event();
        event.setAppId(aid);
        event.setBattery("NULL");
        event.setChannel(channel);
        event.setTaskId(taskId);
        event.setTaskVersion(taskVersion);
        event.setHint(JsonHelper.mapToJson(mHintMap));
        // 事件发生时的设备时间
        event.setTimestamp(mCurrentTime);
        event.setSessionId(sessionId);
        event.setToken(token);
        event.setEventKey(NET_CORRECT_KEY);
        JsonObject jo = new JsonObject();
        jo.addProperty("url", mUrl);    // 请求的url
        jo.addProperty("rcd", mResponseCode);// 返回码
        // addProperty with an int writes a JSON number here, while "url" and "rcd" are JSON
        // strings.
        jo.addProperty("ndl", mNetDelay);   // 延迟时间

        long start = System.currentTimeMillis();
        InetAddress[] addresses = null;
        try {
            // Blocking lookup of the host in mUrl. On UnknownHostException, addresses stays null
            // and ips stays null.
            addresses = InetAddress.getAllByName(StringUtils.getHost(mUrl));
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
        }
        List<String> ips = null;
        if (addresses != null && addresses.length > 0) {
            ips = new ArrayList<String>();
            for (InetAddress address: addresses) {
                ips.add(address.getHostAddress());
            }
        }
        String ipsJson = StringUtils.getStringFromList(ips);
        // dcs is the lookup time in milliseconds. It is only logged and is not put into the event.
        long dcs = System.currentTimeMillis() - start;
        Logger.d(TAG, "ipl:" + ipsJson + "----------dcs:" + dcs);

        jo.addProperty("ipl", ipsJson);  // IP列表

        event.setNetw(jo.toString());
        event.setType("2");

        // 存储事件日志
        if (!DBManager.getInstance(mContext).saveEvent(event)) {
            Logger.e(TAG, "DfgaSDK save event error!----------" + event);
            DBManager.getInstance(mContext).saveEvent(event);
        } else {
            Logger.d(TAG, "DfgaSDK save event success----------" + JsonHelper.toJson(event));
        }
        // Nothing is returned; all work happens here and there is no onPostExecute override.
        return null;
    }
}
