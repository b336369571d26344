package com.tortatix.dfga.sdk.receiver;

import android.text.TextUtils;

import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.dfga.sdk.utils.DeviceUtils;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.HashMap;

/**
 * Turns package install and uninstall broadcasts into "appIns" and "appUnins" events tagged with
 * the package name and device id.
 */
public class DfgaReceiver extends MonitorReceiver {

	private final String TAG = "DfgaReceiver";

	public DfgaReceiver() {
	}
	
	@Override
	public void acceptAppInstall(int taskId, String packageName) {
		HashMap<String, String> eventValues = new HashMap<String, String>();
		
		// A null or empty package name uploads nothing; it is only logged.
		if(!TextUtils.isEmpty(packageName)) {
			// The broadcast data is a URI such as "package:com.example.app". The prefix is
			// stripped so that "app" holds only the bare name.
			if(packageName.startsWith("package:")) {
				packageName = packageName.replace("package:", "");
			}
			eventValues.put("app", packageName);
			String deviceId = DeviceUtils.getUniqueId(mContext);
			eventValues.put("did", deviceId);
			
			//添加设备ID、安装包名事件
			DfgaPlatform.getInstance().uploadEvent(mContext, taskId, "appIns", eventValues);
		} else {
			Logger.e(TAG, "acceptAppInstall packageName is null!!!!");
		}
		
	}

	@Override
	public void acceptAppUninstall(int taskId, String packageName) {
		HashMap<String, String> eventValues = new HashMap<String, String>();
		
		if(!TextUtils.isEmpty(packageName)) {
			// This strips the prefix the same way as for installs. The event differs only in its
			// "appUnins" key.
			if(packageName.startsWith("package:")) {
				packageName = packageName.replace("package:", "");
			}
			eventValues.put("app", packageName);
			String deviceId = DeviceUtils.getUniqueId(mContext);
			eventValues.put("did", deviceId);
			
			//添加设备ID、卸载包名事件
			DfgaPlatform.getInstance().uploadEvent(mContext, taskId, "appUnins", eventValues);
		} else {
			Logger.e(TAG, "acceptAppInstall packageName is null!!!!");
		}
	}

}
