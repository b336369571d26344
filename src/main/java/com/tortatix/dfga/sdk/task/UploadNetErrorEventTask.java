/*
 * Sends a single event to a pair of endpoints, using the first device record from the database as
 * the device info. The second endpoint is tried only when the first does not succeed. The outcome
 * is logged on the main thread.
 */
package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.ServerResult;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.net.NetService;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class UploadNetErrorEventTask extends AsyncTask<Event, Void, Boolean> {

    private static final String TAG = "UploadNetErrorEventTask";
    private Context mContext;
    private List<String> mCDNUrls;

    public UploadNetErrorEventTask(Context context, List<String> cdnUrls) {
        if (context != null) this.mContext = context.getApplicationContext();
        this.mCDNUrls = cdnUrls;
    }

    /**
     * Wraps the event in a one-element list, or an empty list if it is null, and uploads
     * synchronously. It counts as success only when a server result comes back with result code 0.
     */
    private boolean uploadOneEvent(DeviceInfo deviceInfo, Event event, String cdnUrl) {
        boolean result = false;
        List<Event> events = new ArrayList<Event>();
        if (event != null)
            events.add(event);
        ServerResult serverResult = NetService.uploadEventsSync(mContext, cdnUrl, deviceInfo, events, false);
        if (serverResult != null
                && serverResult.getResult() == 0) {
            result = true;
        }
        return result;
    }

    @Override
    protected Boolean doInBackground(Event... events) {
        boolean result = false;
        // Only exactly one event is handled. Any other count returns false without touching the
        // network.
        if (events != null && events.length == 1) {
            Event event = events[0];
            DeviceInfo deviceInfo = DBManager.getInstance(mContext).getFirstDevice();
            // Requires exactly two URLs. With any other count nothing is sent and the result stays
            // false.
            if (mCDNUrls != null && mCDNUrls.size() == 2) {
                result = uploadOneEvent(deviceInfo, event, mCDNUrls.get(0));
                if (!result) {
                    result = uploadOneEvent(deviceInfo, event, mCDNUrls.get(1));
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Unboxing here is fine because doInBackground always returns a non-null Boolean.
        if (result) {
            Logger.d(TAG, "-----------上传网络错误日志成功");
        } else {
            Logger.d(TAG, "-----------上传网络错误日志fail");
        }
    }
}
