package com.tortatix.dfga.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tortatix.dfga.sdk.manager.PreferencesTools;
import com.tortatix.dfga.sdk.utils.Logger;

import java.text.SimpleDateFormat;

public abstract class MonitorReceiver extends BroadcastReceiver {

	private final String TAG = "MonitorReceiver";
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	protected Context mContext;
	
	public MonitorReceiver() {
	}
	//接收到Intent.ACTION_PACKAGE_ADDED
	public abstract void acceptAppInstall(int taskId, String packageName);
	//接收到Intent.ACTION_PACKAGE_REMOVED
	public abstract void acceptAppUninstall(int taskId, String packageName);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 应用安装卸载事件监控
		Logger.d(TAG, "MonitorReceiver------------onReceive");
		// The context is stored before dispatch because the subclass callbacks read mContext
		// instead of taking a context argument.
		mContext = context;
		// The task id is read from preferences on every broadcast, so it always reflects the
		// currently stored value.
		int taskId = PreferencesTools.getTaskid(context);
		Long mCalendar = System.currentTimeMillis();   
		// The formatted time is used only in the log lines below.
		String currentTime = mFormat.format(mCalendar);
		String action = intent.getAction();
		if(TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action)) {
			// getDataString returns the whole data URI, not the bare package name. Subclasses
			// strip the prefix. Actions other than added or removed are ignored.
			String packageName = intent.getDataString();
			Log.d(TAG, "-----"+currentTime+"安装了:" +packageName+ "包名的程序");
			//被安装的程序的包名
			acceptAppInstall(taskId, packageName);
		} else if(TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action)) {
			String packageName = intent.getDataString();
			Log.d(TAG, action+"-----"+currentTime+"卸载了:" +packageName+ "包名的程序");
			//被卸载的程序的包名
			acceptAppUninstall(taskId, packageName);
		}
	}

}
