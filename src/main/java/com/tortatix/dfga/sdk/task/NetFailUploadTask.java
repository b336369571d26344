/*
 * Builds a "NetError" event describing a failed network request and then hands it to
 * UploadNetErrorEventTask to send. On a worker thread, doInBackground fills the event from the
 * task's stored TaskInfo, the caller's request details, a DNS lookup of the request host and the
 * device's local DNS servers. The event is packed into a JSON string in the netw field.
 * onPostExecute, on the main thread, starts the upload task with two endpoints in fixed order. The
 * timestamp is taken in the constructor, so it marks when the failure was reported rather than
 * when the background work runs.
 */
package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.common.Constant;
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

public class NetFailUploadTask extends AsyncTask<Void, Void, Event> {

    /**
     * Used both as the event key and inside the token input, so the two stay in step.
     */
    private final String NET_ERROR_KEY = "NetError";

    private Context mContext;
    private int mTaskId;
    private String mUrl, mRcd, mNec, mNlib, mNlv;
    private Map<String, String> mHintMap;
    /**
     * Set once in the constructor. It is reused for both the event timestamp and the token, so
     * both carry the same value.
     */
    private String mCurrentTime;
    /**
     * Each endpoint can be overridden through a JVM system property, with a built-in default
     * otherwise. URL1 is always tried before URL2.
     */
    private final String URL1 = System.getProperty("dfga.netfail.url1", "http://log1.analytics.example/rcwarn");
    private final String URL2 = System.getProperty("dfga.netfail.url2", "http://log2.analytics.example/rcwarn");
    private final String TAG = "NetFailUploadTask";

    public NetFailUploadTask(Context context, int taskId, String url, String rcd, String nec, String nlib, String nlv, Map<String, String> hintMap) {
        // The application context is kept rather than the caller's context. A null context leaves
        // mContext null, and it is then passed on as is.
        if (context != null) this.mContext = context.getApplicationContext();
        this.mTaskId = taskId;
        this.mUrl = url;
        this.mRcd = rcd;
        this.mNec = nec;
        this.mNlib = nlib;
        this.mNlv = nlv;
        this.mHintMap = hintMap;
        mCurrentTime = String.valueOf(System.currentTimeMillis());
    }

    @Override
    protected Event doInBackground(Void... params) {
        // Supplies the aid, channel id and task version copied into the event below.
        TaskInfo taskInfo = TaskInfoManager.getInstance().getTaskInfo(mContext, mTaskId);
        Event event = new Event();

        // 封装测评网络错误日志
        String aid = String.valueOf(taskInfo.getAid());
        event.setAppId(aid);
        event.setBattery("NULL");
        event.setChannel(String.valueOf(taskInfo.getChannelId()));
        event.setHint(JsonHelper.mapToJson(mHintMap));
        event.setTaskId(String.valueOf(mTaskId));
        event.setTimestamp(mCurrentTime);
        event.setTaskVersion(taskInfo.getTaskVersion());
        event.setSessionId(DeviceUtils.getSessionId(mContext));
        // Token input is the plain concatenation taskId, aid, key, timestamp and private key. For
        // example, task 7 with aid 100 gives "7100NetError" followed by the millisecond timestamp
        // and the key, and that string is then MD5-hashed.
        String tempStr = mTaskId + aid + NET_ERROR_KEY + mCurrentTime + Constant.PRIVATE_KEY;
        event.setToken(Md5Utils.md5(tempStr));
        // Type "2" is the same type SaveNetCorrectTask sets on its network events.
        event.setType("2");
        event.setEventKey(NET_ERROR_KEY);

        JsonObject jo = new JsonObject();
        jo.addProperty("url", mUrl);    // 请求的url
        jo.addProperty("rcd", mRcd);// 返回码
        jo.addProperty("nec", mNec);    // 错误码
        jo.addProperty("nlb", mNlib);   // 网络库
        jo.addProperty("nlv", mNlv);    // 网络库版本

        long dns_cost_start_t = System.currentTimeMillis();

        InetAddress[] addresses = null;
        try {
            // Blocking DNS lookup of the host taken from mUrl, done here because this runs off the
            // main thread. On UnknownHostException, addresses stays null.
            addresses = InetAddress.getAllByName(StringUtils.getHost(mUrl));
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
        }
        List<String> hostNames = null, ips = null;
        // When the lookup fails or returns nothing, both lists remain null and are passed to
        // getStringFromList as null.
        if (addresses != null && addresses.length > 0) {
            hostNames = new ArrayList<String>();
            ips = new ArrayList<String>();
            for (InetAddress address: addresses) {
                // Each address adds one host name and one IP at the same index, so the "hoa" and
                // "ipl" lists line up entry for entry.
                hostNames.add(address.getHostName());
                ips.add(address.getHostAddress());
            }
        }
        String hostNamesJson = StringUtils.getStringFromList(hostNames);
        String ipsJson = StringUtils.getStringFromList(ips);
        jo.addProperty("hoa", hostNamesJson);   // 域名映射
        jo.addProperty("ipl", ipsJson);  // IP列表
        long dns_cost_end_t = System.currentTimeMillis();
        List<String> dnsList = new ArrayList<String>();
        // Each local DNS server is added only when non-empty, so "dnl" can hold zero, one or two
        // entries.
        if (!TextUtils.isEmpty(StringUtils.getLocalDNS1()))
            dnsList.add(StringUtils.getLocalDNS1());
        if (!TextUtils.isEmpty(StringUtils.getLocalDNS2()))
            dnsList.add(StringUtils.getLocalDNS2());
        jo.addProperty("dnl", StringUtils.getStringFromList(dnsList));   // 本地DNS
        // The whole diagnostic object is stored as a single JSON string, not as nested fields of
        // the event.
        event.setNetw(jo.toString());

        return event;
    }

    @Override
    protected void onPostExecute(Event event) {
        super.onPostExecute(event);
        // Runs on the main thread. The actual sending is delegated to another AsyncTask so the
        // network calls happen off the main thread.
        Logger.e("NetFailUploadTask", "net fail upload:---------- event over");
        List<String> cdnUrls = new ArrayList<String>();
        // List order sets priority: URL2 is used only if URL1 fails. UploadNetErrorEventTask
        // uploads nothing unless the list holds exactly two URLs.
        cdnUrls.add(URL1);
        cdnUrls.add(URL2);
        UploadNetErrorEventTask uploadNetErrorEventTask = new UploadNetErrorEventTask(mContext, cdnUrls);
        uploadNetErrorEventTask.execute(event);
    }
}
