/*
 * Supplies the monitor-log upload Config, just as ClientLogConfigManager does for the client log
 * but with the monitor-log preference keys. A config received from the network is cached and
 * returned first; otherwise one is rebuilt from preferences with defaults. updateConfigFromNet
 * asks the server only for task 2 while nothing is cached. When the request finishes, the callback
 * compares the monitor and client intervals and restarts the upload alarms if they differ.
 */
package com.tortatix.dfga.sdk.manager;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.Config;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.common.AlarmType;
import com.tortatix.dfga.sdk.common.Constant;
import com.tortatix.dfga.sdk.net.NetService;

/**
 * 控制数据上传间隔时间、数据上传量
 */
public enum MonitorLogConfigManager {

	INSTANCE;
	
	/**
	 * Written only by UpdateConfigCallbackWrapper.updateConfig; while null, getConfig rebuilds
	 * from preferences on every call.
	 */
	private Config mDfgaDataUploadConfig = null;
	
	public Config getConfig(Context context) {
		// Delegates so that both overloads share the same cache check.
		return getConfig(context, PreferencesTools.getTaskid(context));
	}
	
	public Config getConfig(Context context, int taskId) {
        return mDfgaDataUploadConfig == null ? getConfigFromSP(context, taskId) : mDfgaDataUploadConfig;
	}
	
	public Config getConfigFromSP(Context context, int taskId) {
		Config retConfig = new Config();
		retConfig.setTid(taskId);
		retConfig.setAid(PreferencesTools.getAppId(context, taskId)+"");
		//set interval and piece
		int interval = PreferencesTools.getMonitorLogIntervalTime(context);
		// Values of 0 or below fall back to defaults; for example, a stored piece size of 0
		// becomes DB_EVENT_UPDATE_SIZE_DEFAULT.
		interval = interval > 0 ? interval : Constant.RcInterval.INTERVAL_DEFAULT;
		int pieceSize = PreferencesTools.getMonitorLogUpdatePiece(context);
		pieceSize = pieceSize > 0 ? pieceSize : Constant.UploadSize.DB_EVENT_UPDATE_SIZE_DEFAULT;
		retConfig.setInterval(interval);
		retConfig.setPieceSize(pieceSize);
		return retConfig;
	}
	
	public void updateConfigFromNet(Context context, int taskId) {
		// only task id 2 fetches its config from the server
		if (taskId != 2) {
			return;
		}
		// Unlike the client manager, no server IP list is fetched here.
		if (mDfgaDataUploadConfig == null) {
			TaskInfo task = TaskInfoManager.getInstance().getTaskInfo(context, taskId);
			if (task != null) {
				NetService.getMonitorLogConfig(task, new UpdateConfigCallbackWrapper(context), new GetConfigCallbackWrapper(context));								
			}
		}
	}
	
	private class UpdateConfigCallbackWrapper implements UpdateConfigCallback {
		
		private Context mContext;
		
		UpdateConfigCallbackWrapper(Context context) {
			// Keeps the application context, so a pending request holds no Activity alive.
			mContext = context.getApplicationContext();
		}
		
		@Override
		public void clearLog() {
			
		}

		@Override
		public void stopUploadLog() {
			// Sets the stopped flag that getConfigFinished checks before starting the MONITOR
			// alarm.
			PreferencesTools.setMonitorLogUploadStopped(mContext, true);
		}

		@Override
		public void updateConfig(Config config) {
            // The raw interval is cached and persisted without a range check.
            mDfgaDataUploadConfig = config;
            PreferencesTools.setMonitorLogIntervalTime(mContext, config.getInterval());
            // Piece sizes outside 1 to 100 are not saved, but they stay in the cached config.
            if (config.getPieceSize() > 0 && config.getPieceSize() <= 100) {
                PreferencesTools.setMonitorLogUpdatePiece(mContext, config.getPieceSize());
            }
            PreferencesTools.setMonitorLogUploadStopped(mContext, false);
		}
	}
	
	private class GetConfigCallbackWrapper implements GetConfigCallback {

		private Context mContext;
		
		GetConfigCallbackWrapper(Context context) {
			mContext = context;
		}
		
		@Override
		public void getConfigFinished(int tid) {
			// getConfig on the next line is the enclosing enum's method. Alarms change only when
			// the intervals differ. For example, with client 60 and monitor 120, the combined
			// alarm is stopped and each alarm whose stopped flag is false is started separately.
			Config config = ClientLogConfigManager.INSTANCE.getConfig(mContext, tid);
			if (getConfig(mContext, tid).getInterval() != config.getInterval()) {
				UploadStrategyManager.getInstance().stopAlarm(AlarmType.CLIENT_AND_MONITOR);
				if (!PreferencesTools.isClientLogUploadStopped(mContext)) {
					UploadStrategyManager.getInstance().startAlarm(mContext, AlarmType.CLIENT);
				}
				if (!PreferencesTools.isMonitorLogUploadStopped(mContext)) {
					UploadStrategyManager.getInstance().startAlarm(mContext, AlarmType.MONITOR);
				}
			}
		}
		
	}
	
}
