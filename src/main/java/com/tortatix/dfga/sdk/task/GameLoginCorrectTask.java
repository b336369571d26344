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

/**
 * Builds a "NetCorrect" event with the resolved IPs of the login host and saves it to the
 * database. It uploads nothing itself.
 */
public class GameLoginCorrectTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "SaveEventTask";
    private static final String NET_CORRECT_KEY = "NetCorrect";

    private String mDomain;
    private int mTaskId;
    private String mCurrentTime;
    private Context mContext;
    
    public GameLoginCorrectTask(Context context, int taskId, String domain) {
        // The application context is kept so that the task holds no Activity. A null context
        // leaves mContext null.
        if (null != context) {
            mContext = context.getApplicationContext();
        }
        this.mTaskId = taskId;
        mDomain = domain;
        // The timestamp is fixed when the task is created, not when it runs. The token and the
        // event time use this same value.
        mCurrentTime = String.valueOf(System.currentTimeMillis());
    }

    @Override
    protected Void doInBackground(Void... voids) {
        TaskInfo taskInfo = TaskInfoManager.getInstance().getTaskInfo(mContext, mTaskId);

        String taskId = String.valueOf(mTaskId);
        String appId = String.valueOf(taskInfo.getAid());
        String taskVersion = taskInfo.getTaskVersion();
        String sessionId = DeviceUtils.getSessionId(mContext);
        String channelId = String.valueOf(taskInfo.getChannelId());
        // The token is the MD5 of taskId, appId, key, timestamp and private key, concatenated in
        // that order. Changing any part or the order changes the token.
        String token = Md5Utils.md5(mTaskId + appId + NET_CORRECT_KEY + mCurrentTime + Constant.PRIVATE_KEY);

        Event event = new Event();
        event.setAppId(appId);
        event.setBattery("NULL");
        event.setChannel(channelId);
        event.setTaskId(taskId);
        event.setTaskVersion(taskVersion);
        event.setHint("{}");
        event.setTimestamp(mCurrentTime);
        event.setSessionId(sessionId);
        event.setToken(token);
        event.setEventKey(NET_CORRECT_KEY);

        long startTime = System.currentTimeMillis();
        //url: only the first comma-separated entry of mDomain, as in GameLoginFailTask
        String firstDomain = mDomain;
        if (firstDomain != null && firstDomain.contains(",")) {
            firstDomain = firstDomain.substring(0, firstDomain.indexOf(","));
        }
        String url = "http://" + firstDomain + "/" + appId + "/login";

        //ipl
        InetAddress[] inetAddresses = null;
        try {
            // The DNS lookup blocks, which is why it runs in doInBackground. If it fails,
            // inetAddresses stays null and no IP list is built.
            inetAddresses = InetAddress.getAllByName(StringUtils.getHost(url));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        List<String> ipList = null;
		if (null != inetAddresses && inetAddresses.length > 0) {
			ipList = new ArrayList<String>();
			for (InetAddress inetAddress : inetAddresses) {
				ipList.add(inetAddress.getHostAddress());
			}
		}
		String ipl = StringUtils.getStringFromList(ipList);
		//dcs: 域名解析耗时
		Logger.d(TAG, "ipl:" + ipl + "----------"+ "dcs:" + (System.currentTimeMillis() - startTime));

        JsonObject object = new JsonObject();
        object.addProperty("url", url);
        object.addProperty("rcd", "NULL");
        object.addProperty("ndl","NULL");
        object.addProperty("ipl",ipl);

        event.setNetw(object.toString());
        // Type "2" places this event in the network list that UploadEventService uploads.
        event.setType("2");
        boolean isSaved = DBManager.getInstance(mContext).saveEvent(event);
        // A failed save is retried once, and the retry's result is not checked.
        if (!isSaved) {
            Logger.e(TAG, "DfgaSDK save event error!----------" + event);
            isSaved = DBManager.getInstance(mContext).saveEvent(event);
        }
        else Logger.d(TAG, "DfgaSDK save event success----------" + JsonHelper.toJson(event));

        return null;
    }

}
