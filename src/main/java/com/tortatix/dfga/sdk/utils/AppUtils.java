/*
 * Tracks installed non-system packages across scans. getNowInstallAppList reads them from
 * PackageManager, and getFormerInstallApp reads the list last stored by saveInstalledAppList
 * through PreferencesTools. Three helpers compare the two lists as plain strings with
 * List.contains, giving the packages that disappeared, the packages that appeared and the packages
 * in both.
 */
package com.tortatix.dfga.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tortatix.dfga.sdk.manager.PreferencesTools;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "WeakerAccess", "SameReturnValue" })
public class AppUtils 
{
	private static final String TAG = "AppUtils";

	/**
	 * saveInstallApp:保存已安装的APP应用程序包名
	 * @return void
	 */
	public static void saveInstalledAppList(Context context, List<String> installAppList) {
		Logger.d(TAG, "save Installed AppList------------begin");
		PreferencesTools.setAppScanList(context, installAppList);
	}

	/**
	 *
	 * getDeleteApp:(获得删除的app包名集合)
	 * @return List<String> 删除的app包名集合；之前的集合为空时返回空集合
	 */
	public static List<String> getDeletedAppList(List<String> former_InstallApp,List<String> now_InstallApp){
		List<String> deletedPackageNames = new ArrayList<String>();
		// A null or empty earlier list counts as a first scan: nothing counts as deleted and an
		// empty list comes back.
		if(former_InstallApp != null && former_InstallApp.size() != 0) {
			if(now_InstallApp != null){
				// With former [a, b, c] and current [b, c, d] the result is [a]. A null current
				// list leaves the result empty, and a duplicate earlier entry is reported each
				// time it occurs.
				for(String packageName : former_InstallApp) {
					if(!now_InstallApp.contains(packageName)) {
						deletedPackageNames.add(packageName);
					}
				}
			}
			return deletedPackageNames;
		}
		// Without an earlier scan no package can have been deleted.
		return deletedPackageNames;
	}

	/**
	 *
	 * getAddApp:(获得添加的app包名集合)
	 *
	 * @return List<String> 添加的安装app包名集合；之前的集合为空时原样返回当前集合
	 */
	public static List<String> getAddedAppList(List<String> former_InstallApp,List<String> now_InstallApp){
		List<String> addAppPackageNames = new ArrayList<String>();
		// A null or empty earlier list counts as a first scan: every current package counts as
		// added.
		if(former_InstallApp != null && former_InstallApp.size() != 0) {
			if(now_InstallApp != null){
				// Former [a, b, c] and current [b, c, d] give [d]; a null current list gives an
				// empty result.
				for(String packageName : now_InstallApp) {
					if(!former_InstallApp.contains(packageName)) {
						addAppPackageNames.add(packageName);
					}
				}
			}
			return addAppPackageNames;
		}
		// On a first scan the current list object itself comes back, possibly null, so changes to
		// the result reach the caller's list.
		return now_InstallApp;
	}

	/**
	 *
	 * getBothInstalledApp:(获得两次安装别的app的交集)
	 *
	 * @return List<String> 两次交集的app安装包名集合
	 */
	public static List<String> getBoth(List<String> last_InstallApp,List<String> former_InstallApp){
		List<String> BothInstalledAppPackageNames = new ArrayList<String>();
		// The result keeps last_InstallApp's order: [a, b, c] against [b, c, d] gives [b, c]. A
		// null or empty list on either side gives an empty result.
		if(former_InstallApp != null && former_InstallApp.size() > 0 && last_InstallApp != null && last_InstallApp.size() > 0) {
			for(String packageName : last_InstallApp) {
				if(former_InstallApp.contains(packageName)) {
					BothInstalledAppPackageNames.add(packageName);
				}
			}
			return BothInstalledAppPackageNames;
		}
		return BothInstalledAppPackageNames;
	}

	/**
	 * getFormerInstallApp:获得之前保存的所有的APP应用程序包名
	 * @return List<String> 之前保存的所有的APP应用程序包名
	 */
	public static List<String> getFormerInstallApp(Context context){
		List<String> formerAppPackageNames =null;
		if(context!=null){
			// A null context is logged and returns null; otherwise the result is whatever
			// PreferencesTools holds.
			formerAppPackageNames = PreferencesTools.getAppScanList(context);
		}else{
			Logger.e(TAG,"getFormerInstallApp context is null!!!!!");
		}
		return formerAppPackageNames;
	}

	/**
	 * getNowInstallApp:返回现在安装的所有的非系统APP应用程序包名
	 * @return List<String> 返回现在安装的所有的非系统APP应用程序包名
	 */
	public static List<String> getNowInstallAppList(Context context) {
		List<String> packages = new ArrayList<String>();
		if(context != null){
			PackageManager pm = context.getPackageManager();
			// Flag 0 requests basic package info only, and a package is kept when its FLAG_SYSTEM
			// bit is clear. A null context gives an empty list.
			List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
			for (PackageInfo packageInfo : packageInfos) {
				// 判断系统/非系统应用
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
					//安装的非系统包名集合
					packages.add(packageInfo.packageName);
				}
			}
			return packages;
		}else {
			Logger.e("getInstallApp context is null!!!!");
		}
		return packages;
	}

	public static String getAppVersionName(Context context) {
		String result = "";
		try {
			// A null or empty versionName, or any failure such as a null context, returns "".
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (result == null || result.length() <= 0) {
				result = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
