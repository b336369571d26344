/*
 * Gathers device, network, locale and app identity values as strings for reporting. Most getters
 * read Android system services or Build fields, swallow failures and return the sentinel "NULL" or
 * an empty string instead of throwing. A telephony device id is cached in the static sDeviceId:
 * initDeviceId fills it on first use, stores it with PreferencesTools and then asks
 * DeviceInfoManager to generate and save device info. Several ids come from PreferencesTools or
 * from the framework DeviceUtils class.
 */
package com.tortatix.dfga.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.manager.DeviceInfoManager;
import com.tortatix.dfga.sdk.manager.PreferencesTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;

/**
 * 设备工具类
 */
@SuppressWarnings({ "ConstantConditions", "SameReturnValue" })
public final class DeviceUtils
{
	private static final String TAG = "DeviceUtil";

	private static DeviceUtils sInstance = null;

	// getNetWorkType returns this when there is no active network or a mobile subtype is unlisted,
	// and getSsid compares against it.
	private static final String NO_NET = "no";

	public static String getSessionId(Context context) {

		String result = "NULL";  
		
		try {
			
			StringBuilder sb = new StringBuilder();
			// Joins the unique id, the current time in milliseconds and a random int before
			// hashing, so each call yields a new MD5 value; any failure returns "NULL".
			sb.append(getUniqueId(context)).append(System.currentTimeMillis()).append(new Random().nextInt());
			result = Md5Utils.md5(sb.toString());
		} catch (Exception e) {}
		
		return result;
	}
	
	/**
	 * 
	 * @方法说明：获取android id
	 * @param context
	 * @return String 返回类型
	 */
	public static String getAndroidId(Context context)
	{
		return com.brimemex.framework.base.device.DeviceUtils.getAndroidId(context);
	}
	
	/**
	 * 
	 * @方法说明：获取adm号码
	 * @param context
	 * @return String 返回类型
	 */
	@SuppressLint("all")
	@Deprecated
	public static String getDeviceId(Activity context)
	{
		// Returns the cached id, which is null until initDeviceIdInternal runs. Overload
		// resolution picks this method whenever the argument's static type is Activity, so a
		// caller wanting a fresh telephony read must pass a Context.
		return sDeviceId;
	}

	// Shared cache set by initDeviceIdInternal. Once it holds any non-empty value, including
	// "NULL", initDeviceId reuses it without querying telephony again.
	private static String sDeviceId = null;

	/**
	 *
	 * 先获取deviceId，再设置
	 *
	 * @param activity
	 * @param accessType
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	@Deprecated
	public static void initDeviceId(final Activity activity, final AccessType accessType) {

		// Both branches store the id with PreferencesTools before calling DeviceInfoManager, so
		// the stored id is current when device info is generated.
		if (!TextUtils.isEmpty(sDeviceId)) {
			Logger.d("sDeviceId = " + sDeviceId);
			//如果已经获取到，则直接保存
			PreferencesTools.setAdmonitorId(activity.getApplicationContext(),sDeviceId);
			DeviceInfoManager.getInstance().generateDeviceInfoAndSave(activity.getApplicationContext(), accessType);

		} else {
			initDeviceIdInternal(activity, accessType);
		}
	}

	private static void initDeviceIdInternal(final Activity activity, final AccessType accessType) {

		// getApplicationContext returns a Context, so this call resolves to the telephony overload
		// and not to the cached-value getter.
		sDeviceId = getDeviceId(activity.getApplicationContext());
		Logger.d("adm = " + sDeviceId);
		PreferencesTools.setAdmonitorId(activity.getApplicationContext(), sDeviceId);
		DeviceInfoManager.getInstance().generateDeviceInfoAndSave(activity.getApplicationContext(), accessType);
	}

	/**
	 * 
	 * @方法说明：获取设备id
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "NULL";
		//获取IMEI/MEID可能抛异常，所以此处try/catch
		try
		{
			// Yields the lowercased device id. It yields "NULL" when there is no telephony
			// service, when the id is empty or one of two fixed placeholder values, or when the
			// call throws, for example a SecurityException without the phone permission.
			if(telephonyManager != null){
				deviceId = telephonyManager.getDeviceId();
				if (TextUtils.isEmpty(deviceId) || deviceId.equals("000000000000000") || deviceId.equals("0"))
				{
					deviceId = "NULL";
				}
				else
				{
					deviceId = deviceId.toLowerCase();
				}
			}
		}
		catch (Exception e)
		{
			deviceId = "NULL";
			e.printStackTrace();
			Logger.e(e.toString());
		}
		Logger.d("deviceId = " + deviceId);
		return deviceId;
	}
	
	/**
	 * 
	 * @方法说明：获取调度首次请求唯一标识
	 * @param context
	 * @return
	 */
	@Deprecated
	public static String initUniqueId(Activity context)
	{
		// Concatenates the android id, the telephony id and the colon-free MAC with no separators,
		// then hashes the result with MD5. The cast below forces the Context overload, and a
		// change in any part changes the result.
		String strAndroidId = getAndroidId(context);
		// @IMEI
		String strDeviceId = getDeviceId((Context) context);
		// @MAC
		String macAddress =getMac(context);
		Logger.d("androidId = " + strAndroidId + "   sDeviceId=" + strDeviceId  + "   mac=" + macAddress);
		String result = strAndroidId + strDeviceId + macAddress;
		return Md5Utils.md5(result);
	}
	
	/**
	 * 
	 * @方法说明：获取唯一id
	 * @param context
	 * @return String 返回类型
	 */
	@Deprecated
	//唯一id由com.pwrd.framework.base.device封装
	public static String getUniqueId(Context context)
	{
		String uniqueId = "NULL";  
		try {  
			uniqueId = com.brimemex.framework.base.device.DeviceUtils.getOldDeviceUUID(context);
		} catch (Exception e) {}  
		return uniqueId;  
	}  

	/**
	 * 获取wlan0网卡的MAC地址，格式如 AA:BB:CC:DD:EE:FF
	 * @return
	 */
	public static String getMac() {
		try {
			// Returns on the first interface named wlan0, compared case-insensitively. No such
			// interface, or a failure while listing interfaces, falls through to the fixed
			// fallback string, and an interface without a hardware address returns "".
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) {
					continue;
				}
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : macBytes) {
					// %02X prints a byte as unsigned hex, so -1 gives "FF". Each byte adds a colon
					// and the last colon is removed, giving for example "1A:2B:3C:4D:5E:6F".
					sb.append(String.format("%02X:", b));
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				return sb.toString();
			}
		} catch (Exception e) {
			Logger.e("get mac failed, maybe forget \"android.permission.INTERNET\"? Error:" + e.getMessage());
		}
		return "02:00:00:00:00:00";
	}

	@Deprecated
	public static String getMac(Context context) 
	{ 
		String mac = ""; 
		final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The WifiManager only has to exist; the address itself is read by getLocalMac.
		if (wifi == null)
			return ""; 
		mac = getLocalMac();
		if(TextUtils.isEmpty(mac)){
			return "";
		}else{
			// Strips colons and uppercases, so "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF"; an
			// address that could not be read gives "".
			return mac.replace(":", "").toUpperCase();
		}
	}

	@Deprecated
	private static String getLocalMac() { 
		String mac_s= null; 
		String macSerial= null; 
		String str= ""; 
		Process pp = null;
		LineNumberReader input = null;
		try { 
			// Runs cat on the wlan0 sysfs address file and keeps the first line, trimmed. Null
			// comes back when there is no output or an IOException occurs, and the finally block
			// closes the reader and destroys the process in every case.
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream()); 
			input = new LineNumberReader(ir);  
			for (; null != str;) { 
				str = input.readLine();
				if (str != null) { 
					macSerial = str.trim();// 去空格  
					break; 
				} 
			} 
		} catch (IOException ex) { 
			ex.printStackTrace(); 
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (pp != null) {
				pp.destroy();
			}
		}
		mac_s = macSerial; 
		return mac_s; 
	}
	
	/**
	 * 
	 * @方法说明：获取设备类型，比如三星
	 * @return String 返回类型
	 */
	public static String getDeviceType()
	{
		String type = "NULL";
		try{
			// A null manufacturer becomes "", and "NULL" only remains if reading the field throws.
			type = Build.MANUFACTURER;
			if(type == null){
				type = "";
			}
		}catch(Exception e){}
		return type;
	}
	
	public static String getIp(){
		String ip = "";
        try {  
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
            while (en.hasMoreElements()) {  
                NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip    
                if ((nif.getDisplayName().equals("wlan0")) || nif.getDisplayName().equals("eth0")){
                	Enumeration<InetAddress> inet = nif.getInetAddresses();  
                    while ( inet.hasMoreElements()) {  
                        InetAddress ip0 = inet.nextElement();  
                        boolean isIPv4 = ip0 instanceof Inet4Address;
                        boolean isIPv6 = ip0 instanceof Inet6Address;  
                        Logger.e("isIPv4 = " + isIPv4 + ", isIPv6 = " + isIPv6);
                        Logger.e("HostAddress = " + ip0.getHostAddress());
                        Logger.e("isLinkLocalAddress = " + ip0.isLinkLocalAddress());    
                        Logger.e("isLoopbackAddress = " + ip0.isLoopbackAddress());
                        // Only wlan0 and eth0 are examined, and loopback and link-local addresses
                        // are skipped. The first IPv4 address is returned at once. An IPv6 address
                        // is only remembered and later ones overwrite it, so with no IPv4 the last
                        // qualifying IPv6 is returned. With none at all the result is "", and a
                        // SocketException gives "NULL".
                        if( !ip0.isLoopbackAddress() && !ip0.isLinkLocalAddress())
                        {
                        	ip = ip0.getHostAddress();
                        	if(isIPv4){
                        		return ip;
                        	}
                        }  
                    }  
                }
            }  
        }catch (SocketException e) {  
        	ip = "NULL";
        } 
		Logger.e("ip = " + ip);
        return ip;  
	}

	/**
	 * 
	 * @方法说明：外部存储总大小(MB)
	 * @return String 返回类型
	 */
	public static String getDisk(){
		String diskNum = "";
		try {
			String status = Environment.getExternalStorageState();  
			if (status != null && status.equals(Environment.MEDIA_MOUNTED)) {  
				
				File sdcard = Environment.getExternalStorageDirectory();
				
				StatFs statFs = new StatFs(sdcard.getPath());   
				long blockSize = statFs.getBlockSize();   
				long blockCount = statFs.getBlockCount();   
				// Block size and count are longs, so the product does not overflow before the
				// division to MB. For example, 4096-byte blocks × 3,000,000 give 12,288,000,000
				// bytes, and integer division gives 11718. Unmounted storage returns "", and an
				// exception returns "NULL".
				long size = blockCount * blockSize / 1024 / 1024;  
				
				diskNum = String.valueOf(size);    
			}   
		} catch (Exception e) {
			diskNum = "NULL";
		}
		
		return diskNum;
	}
	
	/**
	 * 
	 * @方法说明：获取ram的系统总内存大小
	 * @param cnt
	 * @return String 返回类型
	 */
	@SuppressLint("NewApi")  
	public static String getSystemTotalMemory(Context cnt) {  
		String ram =  "NULL";
		try {
			long mTotal = 0; // system total memory  
			
			// From Jelly Bean on, MemoryInfo.totalMem gives bytes directly; older releases parse
			// /proc/meminfo instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // use mem of system in 4.1
				final ActivityManager am = (ActivityManager) cnt.getSystemService(Context.ACTIVITY_SERVICE);   
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
				am.getMemoryInfo(mi);  
				mTotal = mi.totalMem;   
			}else{    
				String path             = "/proc/meminfo";  
				String firstLine        = null;  

				try {  
					FileReader fileReader = new FileReader(path);  
					BufferedReader br     = new BufferedReader(fileReader);  
					// Takes the second whitespace-separated token of the first line, which is in
					// kB. If the file is missing or unreadable, mTotal stays 0 and "0" is
					// returned. An empty file, a missing token or a non-numeric token throws past
					// the inner catches and leaves "NULL".
					firstLine             = br.readLine().split("\\s+")[1];  
					br.close();  
				} catch (FileNotFoundException e) {  
					e.printStackTrace();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}  

				if(firstLine != null) {  
					mTotal = Integer.valueOf(firstLine).intValue() * 1024L;
				}  
			}
			
			// Converts bytes to MB by integer division: "MemTotal: 2048000 kB" gives 2,097,152,000
			// bytes and then "2000".
			ram = String.valueOf(mTotal / (1024L*1024L));  
		} catch (Exception e) {}
		
		return ram;  
	}  

	public static String getPackage(Context context) {

		return context != null ? context.getPackageName() : "NULL";
	}

	/**
	 * 获取语言-国家
	 * @return
	 */
	public static String getLanguage(Context context){
		StringBuilder language = new StringBuilder();

		// Produces language-country such as "en-US". A null context gives only the language, and
		// an empty country gives "en-NULL".
		language.append(Locale.getDefault().getLanguage());

		if(context != null){
			language.append("-").append(getCountry(context));
		}
		return language.toString();
	}

	public static String getCountry(Context context){
		String country = "";
		if(context != null){
			country = context.getResources().getConfiguration().locale.getCountry();
		}
		return TextUtils.isEmpty(country) ? "NULL" : country;
	}

	/**
	 * 获取SIM卡运营商代码
	 * @param context
	 * @return
	 */
	public static String getSimOperatorCode(Context context){
		String operator = "";
		if(context != null){
			 // getSimOperator returns the SIM's MCC and MNC digits, and an empty value becomes
			 // "NULL".
			 operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		}
		return TextUtils.isEmpty(operator) ? "NULL" : operator;
	}

	/**
	 * 处理可能存在的<unknown ssid>的情况
	 * @param ssid
	 * @return
	 */
	public static String getFormalSsid(String ssid){
		// Matches "<unknown ssid>" in any letter case. getSsid never passes null here, but a
		// direct null argument throws.
		if(TextUtils.equals("<unknown ssid>",ssid.toLowerCase())){
			return "NULL";
		}
		return ssid;
	}

	/**
	 * 获取网络类型
	 * @param context
	 * @return
	 */
	public static String getNetWorkType(Context context){
		String network_type;
		try {
			network_type = NO_NET;
			// Returns "wifi", "5G", "4G", "3G" or "2G" by connection type and mobile subtype; a
			// mobile connection on HSPA, for example, gives "3G". It returns "no" for no active
			// network, for other connection types and for unlisted subtypes. It returns "NULL"
			// when anything throws, such as with a null context.
			final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				boolean isWifi = false;

				isWifi = info.getType() == ConnectivityManager.TYPE_WIFI;

				if (isWifi){
					network_type = "wifi";
				} else if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
					final int subType = info.getSubtype();
					// Any other subtype falls through to "no".
					if (subType == TelephonyManager.NETWORK_TYPE_NR) {
						network_type = "5G";
					} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
						network_type = "4G";
					} else if(subType == TelephonyManager.NETWORK_TYPE_UMTS
							|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
							|| subType == TelephonyManager.NETWORK_TYPE_HSUPA
							|| subType == TelephonyManager.NETWORK_TYPE_HSPA
							|| subType == TelephonyManager.NETWORK_TYPE_HSPAP
							|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
							|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
							|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B
							|| subType == TelephonyManager.NETWORK_TYPE_EHRPD)
					{
						network_type = "3G";
					} else if(subType == TelephonyManager.NETWORK_TYPE_GPRS
							|| subType == TelephonyManager.NETWORK_TYPE_EDGE
							|| subType == TelephonyManager.NETWORK_TYPE_CDMA
							|| subType == TelephonyManager.NETWORK_TYPE_1xRTT)
					{
						network_type = "2G";
					} else {
						network_type = NO_NET;
					}
				}
			}
		} catch(Exception e) {
			network_type = "NULL";
		}
		return network_type;
	}

	/**
	 * 获取操作系统类型
	 * @return
	 */
	public static String getOSType(){
		String osType = "NULL";
		try {
			// Returns the fixed string "2" on every call.
			osType = String.valueOf(2);
		} catch (Exception e) {}
		return osType;
	}

	/**
	 * 获取设备系统版本号
	 * @return
	 */
	public static String getDeviceSys(){
		String os_version = "NULL";
		try {
			os_version = Build.VERSION.RELEASE;
			if(os_version == null){
				os_version = "";
			}
		} catch (Exception e) {}
		return os_version;
	}

	/**
	 * 获取设备品牌
	 * @return
	 */
	public static String getDeviceName(){
		String brand = "NULL";
		try {
			// Returns Build.BRAND, the brand and not the model; getDeviceModel gives the model.
			brand = Build.BRAND;
		} catch (Exception e) {}
		return brand;
	}

	/**
	 * 获取分辨率
	 * @param context
	 * @return
	 */
	public static String getResolution(Context context)
	{
		String resolution = "";
		try {
			try {
				// The inner catch absorbs any Throwable, so the outer catch never runs and a
				// failure returns "" rather than "NULL". Success gives width x height in pixels,
				// such as "1080x2340".
				final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				final Display display = windowManager.getDefaultDisplay();
				final DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);

				resolution = metrics.widthPixels + "x" + metrics.heightPixels;
			} catch(Throwable e) {
			}
		} catch(Exception e) {
			resolution = "NULL";
		}

		return resolution;
	}

	public static String getVendorId(){
		return "NULL";
	}

	public static String getIdfa(){
		return "NULL";
	}

	public static String getDeviceUUID(Context context) {
		return com.brimemex.framework.base.device.DeviceUtils.getDeviceUUID(context);
	}

	public static String getMainBoard(){
		return Build.BOARD;
	}

	public static long getDeviceTime(){
		// Gives the same value as System.currentTimeMillis, in milliseconds since the epoch.
		Calendar cal = Calendar.getInstance();
		return  cal.getTimeInMillis();
	}

	/**
	 * 获取设备型号
	 * @return
	 */
	public static String getDeviceModel(){
		String model = "NULL";
		try {
			model = Build.MODEL;
		} catch (Exception e){}
		return model;
	}

	/**
	 * 获取设备运营商
	 * @return
	 */
	public static String getDeviceCarrier(Context context){
		String carrier = "NULL";
		try {
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// Maps three groups of SIM operator codes to three fixed carrier labels; any other
			// code, or a failure, keeps "NULL".
			if(manager.getSimOperator().equals("46000") || manager.getSimOperator().equals("46002") || manager.getSimOperator().equals("46007")){
				carrier = "中国移动";
			} else if(manager.getSimOperator().equals("46001")){
				carrier = "中国联通";
			} else if(manager.getSimOperator().equals("46003")){
				carrier = "中国电信";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return carrier;
	}

	/**
	 * bssid集合
	 * @param context
	 * @return
	 */
	public static String getBssid(Context context){
		String bssid = "NULL";
		try {
			final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifi != null){
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				// A missing WifiManager or missing connection info gives "". A null BSSID gives
				// "NULL", and an exception keeps "NULL".
				bssid = wifiInfo != null ? wifiInfo.getBSSID() : "";
			} else {
				bssid = "";
			}
		} catch(Exception e) {
		}

		return bssid == null ? "NULL" : bssid;
	}

	/**
	 * ssid集合
	 * @param context
	 * @return
	 */
	public static String getSsid(Context context){
		String ssid = "NULL";
		// The Wi-Fi read is skipped when getNetWorkType reports no network, but a mobile
		// connection still goes on to read Wi-Fi info.
		if(context == null || TextUtils.equals(getNetWorkType(context),NO_NET)){
			return ssid;
		}

		try {
			final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifi != null){
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				ssid = wifiInfo != null ? wifiInfo.getSSID() : "NULL";

				// Removes surrounding quotes, so "\"Home\"" becomes Home; the length check leaves
				// a bare pair of quotes as it is.
				if(ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
					ssid = ssid.substring(1, ssid.length() - 1);     // Remove extra double quotes
				}
			} else {
				ssid = "NULL";
			}
		} catch(Exception e) {
			ssid = "NULL";
			Logger.e(e.toString());
		}

		Logger.d("SSID = " + ssid);
		ssid = getFormalSsid(ssid);

		return ssid;
	}

	/**
	 * 获取设备号码
	 * @return
	 */
	public static String getPhoneNum(){
		String phoneNum = "";
		// The local value is always empty, so getValidData turns it into "NULL" on every call.
		return getValidData(phoneNum);
	}

	public static String getAdId(Context context){
		return PreferencesTools.getAdId(context);
	}
	
	/**
	 * 获取afId
	 * @return
	 */
	public static String getAfId(Context context) {
		return PreferencesTools.getAfId(context);
	}

	private static String getValidData(String info){
		// Null or empty input becomes "NULL".
		if(TextUtils.isEmpty(info)){
			info = "NULL";
		}
		return info;
	}
}
