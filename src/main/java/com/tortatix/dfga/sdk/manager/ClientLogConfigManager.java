/*
 * Supplies the client-log upload Config. A config received from the network is cached in memory
 * and returned first; until one arrives, each call builds a fresh Config from preferences and
 * falls back to defaults. updateConfigFromNet asks the server only for task 2 and only while
 * nothing is cached, and it also refreshes the stored server IP list. The update callback caches
 * and persists the result. The finish callback then starts
 * MonitorLogConfigManager.updateConfigFromNet for the task id it receives.
 */
package com.tortatix.dfga.sdk.manager;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.Config;
import com.tortatix.dfga.sdk.bean.ServerIp;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.common.Constant;
import com.tortatix.dfga.sdk.net.NetCallbackWrapper;
import com.tortatix.dfga.sdk.net.NetService;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.List;

public enum ClientLogConfigManager {

    INSTANCE;

    /**
     * Set only by UpdateConfigCallbackWrapper.updateConfig; while null, both getConfig overloads
     * fall back to getConfigFromDisk.
     */
    private Config mDfgaDataUploadConfig = null;

    public Config getConfig(Context context) {
        // Uses the task id stored in preferences when the caller gives none.
        return mDfgaDataUploadConfig == null ? getConfigFromDisk(context, PreferencesTools.getTaskid(context)) : mDfgaDataUploadConfig;
    }

    public Config getConfig(Context context, int taskId) {
        return mDfgaDataUploadConfig == null ? getConfigFromDisk(context, taskId) : mDfgaDataUploadConfig;
    }

    public Config getConfigFromDisk(Context context, int taskId) {
        Config config = new Config();
        config.setTid(taskId);
        config.setAid(String.valueOf(PreferencesTools.getAppId(context, taskId)));
        int interval = PreferencesTools.getClientLogIntervalTime(context);
        // A stored value of 0 or below is replaced by the default; for example, 0 becomes
        // INTERVAL_DEFAULT, while 300 stays 300. Piece size follows the same rule below.
        interval = interval <= 0 ? Constant.RcInterval.INTERVAL_DEFAULT : interval;
        int pieceSize = PreferencesTools.getClientLogUpdatePiece(context);
        pieceSize = pieceSize <= 0 ? Constant.UploadSize.DB_EVENT_UPDATE_SIZE_DEFAULT : pieceSize;
        config.setInterval(interval);
        config.setPieceSize(pieceSize);
        return config;
    }

    public void updateConfigFromNet(Context context, int taskId) {
        Logger.e("update client config. taskId:" + taskId);
        // only task id 2 fetches its config from the server
        if (taskId != 2) {
            return;
        }
        // Once a config is cached, later calls make no requests at all, including the server IP
        // request.
        if (mDfgaDataUploadConfig == null) {
            TaskInfo taskInfo = TaskInfoManager.getInstance().getTaskInfo(context, taskId);
            if (taskInfo != null) {
                // With no TaskInfo the config request is skipped, but the server IP request below
                // still runs.
                NetService.getClientLogConfig(taskInfo, new UpdateConfigCallbackWrapper(context), new GetConfigCallbackWrapper(context));
            }
            final Context finalContext = context;
            NetService.getNewConfigServerIps(new NetCallbackWrapper<List<ServerIp>>() {
                @Override
                public void onResponse(List<ServerIp> serverIps) {
                    // Replaces the stored server IP list with whatever the response holds.
                    PreferencesTools.setServerIpList(finalContext, serverIps);
                }
            });
        }
    }

    /**
     * Inner (non-static) class, so updateConfig can write the enclosing enum's cached config.
     */
    private class UpdateConfigCallbackWrapper implements UpdateConfigCallback {

        private Context mContext;

        UpdateConfigCallbackWrapper(Context context) {
            // Keeps the application context rather than the caller's, so a pending request holds
            // no Activity alive.
            mContext = context.getApplicationContext();
        }

        @Override
        public void clearLog() {
        }

        @Override
        public void stopUploadLog() {
            // Sets the stopped flag, which updateConfig clears again.
            PreferencesTools.setClientLogUploadStopped(mContext, true);
        }

        @Override
        public void updateConfig(Config config) {
            // Caching here ends further network fetches through updateConfigFromNet.
            mDfgaDataUploadConfig = config;
            // The interval is stored even when 0 or negative. getConfigFromDisk would later swap
            // that for the default, but the cached config still returns the raw value.
            PreferencesTools.setClientLogIntervalTime(mContext, config.getInterval());
            // Only piece sizes from 1 to 100 are persisted. A value of 150 is not saved, yet
            // getConfig still returns 150 while this config stays cached.
            if (config.getPieceSize() > 0 && config.getPieceSize() <= 100)
                PreferencesTools.setClientLogUpdatePiece(mContext, config.getPieceSize());
            PreferencesTools.setClientLogUploadStopped(mContext, false);
        }
    }

    private class GetConfigCallbackWrapper implements GetConfigCallback {

        private Context mContext;

        GetConfigCallbackWrapper(Context context) {
            // Unlike the update callback, this one keeps the context exactly as given.
            mContext = context;
        }

        @Override
        public void getConfigFinished(int tid) {
            MonitorLogConfigManager.INSTANCE.updateConfigFromNet(mContext, tid);
        }
    }
}
