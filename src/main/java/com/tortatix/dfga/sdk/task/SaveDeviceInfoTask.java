/*
 * Writes one DeviceInfo through the DBManager singleton on AsyncTask's background thread, then
 * logs the boolean result on the main thread.
 */
package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.utils.Logger;

/**
 * Saves the collected device record off the main thread.
 */
public class SaveDeviceInfoTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "SaveDeviceInfoTask";
    private Context mContext;
    private DeviceInfo mDeviceInfo;

    public SaveDeviceInfoTask(Context context, DeviceInfo deviceInfo) {
        // Only the application context is stored, so the context passed in is not referenced after
        // construction.
        mContext = context.getApplicationContext();
        mDeviceInfo = deviceInfo;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return DBManager.getInstance(mContext).saveDeviceInfo(mDeviceInfo);
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        Logger.d(TAG, "save device info: " + saved);
    }
}
