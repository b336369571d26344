/*
 * Collects device attributes through DeviceUtils into a DeviceInfo bean and hands it to
 * SaveDeviceInfoTask for storage. It also reads the first stored DeviceInfo back as a map with
 * short keys. Ad id and AF id are gathered only for EAST_ASIA access; other access types keep the
 * literal text "NULL". The map carries only some of the stored fields, and it is null when the
 * context is null or no stored device is returned.
 */
package com.tortatix.dfga.sdk.manager;

import android.content.Context;

import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.task.SaveDeviceInfoTask;
import com.tortatix.dfga.sdk.utils.DeviceUtils;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.HashMap;

public class DeviceInfoManager {
	/**
	 * Created lazily by getInstance; the constructor is private, so no other instance can be made.
	 */
	private static DeviceInfoManager INSTANCE = null;
	
	private DeviceInfoManager() {
		
	}
	
	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both passed the first check from each creating one.
	 */
	public static DeviceInfoManager getInstance() {
		if(INSTANCE == null) {
			synchronized (DeviceInfoManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new DeviceInfoManager();
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * 收集设备信息，并且保存到数据库。AccessType：数据接入方
	 */
	public void generateDeviceInfoAndSave(Context context, AccessType accessType) {
		// A null context is logged and nothing is collected or saved.
		if(context == null) {
			Logger.e("DfgaSDK generateDeviceInfoAndSave context is null");
			return;
		}
		// Two separate identifiers are collected and later exposed under the keys "did" and
		// "ndid".
		String deviceID = DeviceUtils.getUniqueId(context);
		String newDeviceID = DeviceUtils.getDeviceUUID(context);

		// The default is the text "NULL", not a null reference, so that string is what gets stored
		// and later returned under "adid" and "afid".
		String adid = "NULL";
		String afid = "NULL";
		if(accessType == AccessType.EAST_ASIA) {
			adid = DeviceUtils.getAdId(context);
			afid = DeviceUtils.getAfId(context);
		}
		// accessType must not be null, because this log line calls name() on it after the region
		// check.
		Logger.d("DfgaSDK generateDeviceInfoAndSave, adid = " + adid + ", afid = " + afid + ", " + accessType.name());
		
		String androidId = DeviceUtils.getAndroidId(context);
		String deviceType = DeviceUtils.getDeviceType();
		String deviceModel = DeviceUtils.getDeviceModel();
		String deviceSys = DeviceUtils.getDeviceSys();
		String deviceName = DeviceUtils.getDeviceName();
		String deviceCarrier = DeviceUtils.getDeviceCarrier(context);
		String mac = DeviceUtils.getMac();
		String idfa = DeviceUtils.getIdfa();
		String vendorId = DeviceUtils.getVendorId();
		String ip = DeviceUtils.getIp();
		String net = DeviceUtils.getNetWorkType(context);
		String osType = DeviceUtils.getOSType();
		String resolution = DeviceUtils.getResolution(context);
		String ssid = DeviceUtils.getSsid(context);
		Logger.d("ssid = " + ssid);
		String bssid = DeviceUtils.getBssid(context);
		String memory = DeviceUtils.getSystemTotalMemory(context);
		String disk = DeviceUtils.getDisk();
		// The device time is kept as its string form, because every DeviceInfo field here is set
		// from a String.
		String deviceTime = String.valueOf(DeviceUtils.getDeviceTime());
		String country = DeviceUtils.getCountry(context);
		String simOperatorCode = DeviceUtils.getSimOperatorCode(context);
		String language = DeviceUtils.getLanguage(context);
		String phoneNumber = DeviceUtils.getPhoneNum();
		String mainBoard = DeviceUtils.getMainBoard();
		
		// Every value collected above is copied into the bean one setter at a time. When adding a
		// new attribute, it must be set here and also added to getDeviceInfo if callers need it.
		DeviceInfo deviceInfo = new DeviceInfo();
		// The SDK version is a literal written into each saved record and read back under the key
		// "sdk".
		deviceInfo.setSdkVersion("2.0.1");
		deviceInfo.setDeviceId(deviceID);
		deviceInfo.setNewDeviceId(newDeviceID);
		deviceInfo.setAdId(adid);
		deviceInfo.setAfid(afid);
		deviceInfo.setAndroidId(androidId);
		deviceInfo.setDeviceType(deviceType);
		deviceInfo.setDeviceModel(deviceModel);
		deviceInfo.setDeviceSys(deviceSys);
		deviceInfo.setDeviceName(deviceName);
		deviceInfo.setDeviceCarrier(deviceCarrier);
		deviceInfo.setMac(mac);
		deviceInfo.setIdfa(idfa);
		deviceInfo.setVendorId(vendorId);
		deviceInfo.setIp(ip);
		deviceInfo.setNet(net);
		deviceInfo.setOsType(osType);
		deviceInfo.setResolution(resolution);
		deviceInfo.setSsid(ssid);
		deviceInfo.setBssid(bssid);
		deviceInfo.setMemory(memory);
		deviceInfo.setDisk(disk);
		deviceInfo.setDeviceTime(deviceTime);
		deviceInfo.setCountry(country);
		deviceInfo.setSimOperatorCode(simOperatorCode);
		deviceInfo.setLanguage(language);
		deviceInfo.setPhoneNumber(phoneNumber);
		deviceInfo.setMainBoard(mainBoard);

		// Storage happens through SaveDeviceInfoTask; this method does no database work itself.
		SaveDeviceInfoTask task = new SaveDeviceInfoTask(context, deviceInfo);
		task.execute();
	}	
	
	/**
	 * 获取DeviceInfo。
	 */
	public HashMap<String, String> getDeviceInfo(Context context) {
		// Stays null when the context is null or no stored device is found.
		HashMap<String, String> deviceInfo = null;
		if(context == null) {
			Logger.e("getDeviceInfo context is null");
		} else {
			// Reads only the first stored device record, whichever record getFirstDevice picks.
			DeviceInfo deviceInfoDbHelper = DBManager.getInstance(context).getFirstDevice();
			if(deviceInfoDbHelper != null) {
				deviceInfo = new HashMap<String, String>();
				// Keys are short codes. Device time, country, SIM operator code, language, phone
				// number and main board are stored but never placed in this map.
				deviceInfo.put("sdk", deviceInfoDbHelper.getSdkVersion());
				deviceInfo.put("did", deviceInfoDbHelper.getDeviceId());
				deviceInfo.put("ndid", deviceInfoDbHelper.getNewDeviceId());
				deviceInfo.put("adid", deviceInfoDbHelper.getAdId());
				deviceInfo.put("afid", deviceInfoDbHelper.getAfid());
				deviceInfo.put("anid", deviceInfoDbHelper.getAndroidId());
				deviceInfo.put("dtp", deviceInfoDbHelper.getDeviceType());
				deviceInfo.put("dmd", deviceInfoDbHelper.getDeviceModel());
				deviceInfo.put("dss", deviceInfoDbHelper.getDeviceSys());
				deviceInfo.put("dnm", deviceInfoDbHelper.getDeviceName());
				deviceInfo.put("dc", deviceInfoDbHelper.getDeviceCarrier());
				deviceInfo.put("mac", deviceInfoDbHelper.getMac());
				deviceInfo.put("idfa", deviceInfoDbHelper.getIdfa());
				deviceInfo.put("vdid", deviceInfoDbHelper.getVendorId());
				deviceInfo.put("ip", deviceInfoDbHelper.getIp());
				deviceInfo.put("net", deviceInfoDbHelper.getNet());
				deviceInfo.put("os", deviceInfoDbHelper.getOsType());
				deviceInfo.put("res", deviceInfoDbHelper.getResolution());
				deviceInfo.put("ssid", deviceInfoDbHelper.getSsid());
				deviceInfo.put("bsid", deviceInfoDbHelper.getBssid());
				deviceInfo.put("mmr", deviceInfoDbHelper.getMemory());
				deviceInfo.put("disk", deviceInfoDbHelper.getDisk());
			}
		}

		return deviceInfo;
	}
}
