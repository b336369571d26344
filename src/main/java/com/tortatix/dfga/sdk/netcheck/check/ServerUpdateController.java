/*
 * Checks the game's update download URLs. It resolves each host, downloads the content and
 * MD5-hashes it, then sends the hashes to the server for comparison and reports a code with one
 * record per URL. updateServerCheck stores the ids and runs checkInternal on the executor.
 * checkInternal fetches the game id and update config, calls check on up to three URLs in order,
 * and then calls gameMd5CompareSync. mGetFileMd5Result starts true and any download or DNS-marker
 * failure clears it for the rest of the run, which skips the comparison and the final report. A
 * failed host lookup in check reports 9000012 at once while later URLs still run, so the listener
 * may be called more than once.
 */
package com.tortatix.dfga.sdk.netcheck.check;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.UpdateCheckResult;
import com.tortatix.dfga.sdk.manager.PreferencesTools;
import com.tortatix.dfga.sdk.net.DfgaHttpEngine;
import com.tortatix.dfga.sdk.net.NetService;
import com.tortatix.dfga.sdk.netcheck.bean.GameUpdateCfgBean;
import com.tortatix.dfga.sdk.netcheck.bean.NewCfgGameBean;
import com.tortatix.dfga.sdk.netcheck.bean.OpsResult;
import com.tortatix.dfga.sdk.netcheck.common.Constants;
import com.tortatix.dfga.sdk.netcheck.util.DomainUtils;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.NetWorkUtils;
import com.tortatix.dfga.sdk.utils.StringUtils;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 更新检测实现
 *
 */
public class ServerUpdateController extends AbstractNetController {
	/** 更新检测结果回调 */
	private UpdateCheckListener mCheckListener;
	/** 各下载地址内容的MD5 */
	private List<String> mMd5ContentList ;
	/** 解析出的IP列表 */
	private List<String> mRemoteIpList = new ArrayList<String>();
	/** 各地址上报的日志信息封装类 */
	private List<UpdateCheckResult> mData = new ArrayList<UpdateCheckResult>();
	/**
	 * Separator used both to join resolved addresses and to split out the first one.
	 */
	private final String SEPARATOR = ",";
	/**
	 * Addresses for the URL currently being checked; check resets this to null before each lookup.
	 */
	private InetAddress [] mRemoteInet;
	// 负责统计下载地址可用情况
	private boolean mGetFileMd5Result = true;
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public ServerUpdateController(Context context) {
		super(context);
	}

	/**
	 * 更新检测，等待所有检测结果，由回调通知
	 * 
	 * @param userId
	 *            用户名
	 * @param listener
	 *            回调接口
	 */
	public void updateServerCheck(int taskId, String userId, UpdateCheckListener listener) {
		// The app id is looked up by task id in preferences and feeds the game id query.
		mAppId = String.valueOf(PreferencesTools.getAppId(mContext,taskId));
		mTaskId = String.valueOf(taskId);
		mCheckListener = listener;
		mUserId = userId;
		
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				checkInternal();
			}
		});
	}

	/**
	 * 下载步骤报告
	 */
	private void checkInternal() {
		OpsResult<NewCfgGameBean> cfgGameResult = NetService.queryGameIdSync(mAppId, mTaskId);
		if (cfgGameResult == null || cfgGameResult.getResult() == null) {
			Logger.e("get gameId failed");
		} else {
			mGameId = cfgGameResult.getResult().getGameId();
			OpsResult<GameUpdateCfgBean> result = NetService.queryGameUpdateConfigSync(mGameId);
			if (result == null || result.getResult() == null) {
				Logger.e("get game update config failed");
			} else {
				GameUpdateCfgBean gameUpdateCfgBean = result.getResult();
				String clientUrl1 = gameUpdateCfgBean.getClientUrl1();
				String clientUrl2 = gameUpdateCfgBean.getClientUrl2();
				String clientUrl3 = gameUpdateCfgBean.getClientUrl3();
				// A fresh hash list per run; only URLs whose download succeeded add to it.
				mMd5ContentList = new ArrayList<String>();
				
				check(clientUrl1);
				check(clientUrl2);
				check(clientUrl3);

				// The comparison is sent only if every download so far succeeded; otherwise the
				// run ends with no further callback.
				if (mGetFileMd5Result) {
					OpsResult<?> md5Result = NetService.gameMd5CompareSync(mGameId, mMd5ContentList);
					if (md5Result == null) {
						uploadUpdateCheck(9000012);
					} else {
						Logger.e(md5Result.toString());
						// A null response reports 9000012, a code of 0 reports 9000000, and any
						// other code reports 9000013.
						if (md5Result.getCode() == 0 && mGetFileMd5Result) {
							uploadUpdateCheck(9000000);
						} else {
							uploadUpdateCheck(9000013);
						}
					}
				}
			}
		}
	}	

	/**
	 * Empty URLs are skipped silently. An IP-literal host skips DNS, and any other host must
	 * resolve to at least one address before downloading.
	 */
	private void check(String url) {
		if (!TextUtils.isEmpty(url)) {
			String host = StringUtils.getHost(url);
			Logger.d("GetFileMD5Task host: " + host);
			// Cleared so parseDomain performs a new lookup instead of reusing the previous URL's
			// addresses.
			mRemoteInet = null;
			boolean result = false;
			if (StringUtils.isIP(host) || !TextUtils.isEmpty(parseDomain(host))) {
				result = true;
			}
			if (result) {
				downloadFileGetMd5(url);
			} else {
				Logger.e(" 域名解析有问题，请联系ISP供应商客服");
				uploadUpdateCheck(9000012);
			}
		}
	}

	/**
	 * 下载文件信息，计算MD5并封装成List
	 * @param url
	 */
	private void downloadFileGetMd5(String url) {
		DfgaHttpEngine engine = new DfgaHttpEngine(url, DfgaHttpEngine.HttpMethod.GET);
		String result = engine.execute();
		Logger.e(result.length()+"");
		if(TextUtils.isEmpty(result)){
			mGetFileMd5Result = false;
		}
		// Returns the host itself for an IP-literal URL, Constants.DNS_ERROR if the lookup throws,
		// and otherwise the resolved addresses joined by StringUtils.
		String ip = getIpOfUrl(url);
		if (TextUtils.equals(ip, Constants.DNS_ERROR)) {
			mGetFileMd5Result = false;
		}
		// For an IP-literal URL the address is already in the URL, so it is blanked in the record.
		if(url.contains(ip)){
			ip = "";
		}
		// Once the flag is false, this and every later URL is recorded with an empty hash and left
		// out of the comparison list.
		if(!mGetFileMd5Result){
			result = "";
			mData.add(new UpdateCheckResult(url, ip, result));
		} else {
			result = StringUtils.md5(result);
			Logger.d("url:\t " + url + "\tMd5:" + result);
			mMd5ContentList.add(result);
			mData.add(new UpdateCheckResult(url, ip, result));
		}
	}

	/**
	 * 解析URL地址的IP
	 * @param domainUrl
	 * @return
	 */

	private String getIP(String domainUrl) {
		Pattern pattern = Pattern
				.compile("((http|ftp|https)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)");
		Matcher matcher = pattern.matcher(domainUrl);
		if (!matcher.matches()) {
			String[] splitUrl = domainUrl.split("((http|ftp|https)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)");
			if(splitUrl.length>1){
				domainUrl = domainUrl.substring(0, domainUrl.length()- splitUrl[1].length());
			}else {
				domainUrl = splitUrl[0];
			}
		} 
		URL URL = null;
		try {
			URL = new URL(domainUrl);		
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Returns null when the trimmed string is still not a valid URL.
		return URL != null ? URL.getHost() : null;
	}
	
	/**
	 * 获取URL对应的IP列表，解析失败返回DNS错误标识
	 * @param url
	 * @return
	 */
	private String getIpOfUrl(String url) {		
		final List<String> list = new ArrayList<String>();
		Logger.d("url: [" + url + "]");
			if (!TextUtils.isEmpty(url)) {
				URL URL = null;
				try {
					URL = new URL(url);
					Logger.d("url URL.getHost()-------" + URL.getHost());
					if(StringUtils.isIP(URL.getHost())){
						return URL.getHost();
					}
					// A lookup failure throws UnknownHostException, which is mapped to the DNS
					// error marker below.
					InetAddress[] array = InetAddress.getAllByName(URL.getHost());
					Logger.d("array: ["+Arrays.toString(array)+"]");
					if (array != null) {
						for (InetAddress inetaddress : array) {
							// Each resolved address is rebuilt into a URL with the original
							// protocol and passed through getIP to get back the bare host text.
							list.add(getIP(URL.getProtocol() + "://" + inetaddress.getHostAddress()));
						}
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
					return Constants.DNS_ERROR;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// A URL that java.net.URL rejects falls back to regex extraction, which may
					// return null.
					return getIP(url);
				}
			}
	
		Logger.d("getIpOfUrl list --------" + list.toString());
		Logger.d("getIpOfUrl list result ---------" + StringUtils.getStringFromList(list));
		return StringUtils.getStringFromList(list);
	}

	/**
	 * DNS解析，返回解析出的第一个IP，解析失败返回null
	 */
	private String parseDomain(String domainUrl) {
		// Returns the first resolved address, or null when the lookup fails. Every address is also
		// appended to mRemoteIpList, which keeps growing across URLs and runs.
		String remoteIp = null;
		StringBuilder remoteIpList = new StringBuilder();
		StringBuilder dnsLog = new StringBuilder();
		String useTime;

		if (mRemoteInet != null) {
			for (int i = 0; i < mRemoteInet.length; i++) {
				mRemoteIpList.add(mRemoteInet[i].getHostAddress());
				remoteIpList.append(mRemoteInet[i].getHostAddress()).append(SEPARATOR);
			}
			String remoteIps = remoteIpList.substring(0, remoteIpList.length() - 1);
			Logger.d("domain---------" + domainUrl + "\tDNS parse result:  " + remoteIps);
			dnsLog.append(remoteIps);
			if (remoteIps != null
					&& remoteIps.split(SEPARATOR).length > 0) {
				remoteIp = remoteIps.split(SEPARATOR)[0];
			}
		} else {
			Map<String, Object> result = DomainUtils.getDomainIp(domainUrl);
			useTime = (String) result.get("useTime");
			mRemoteInet = (InetAddress[]) result
					.get("remoteInet");
			result = DomainUtils.getDomainIp(domainUrl);
			useTime = (String) result.get("useTime");
			mRemoteInet = (InetAddress[]) result
					.get("remoteInet");
			if (mRemoteInet != null) {
				for (int i = 0; i < mRemoteInet.length; i++) {
					mRemoteIpList.add(mRemoteInet[i].getHostAddress());
					remoteIpList.append(mRemoteInet[i].getHostAddress()).append(SEPARATOR);
				}
				remoteIpList.substring(0, remoteIpList.length() - 1);
				if (remoteIpList != null
						&& remoteIpList.toString().split(SEPARATOR).length > 0) {
					// The first address in the joined list is what the caller needs to know the
					// host resolved.
					remoteIp = remoteIpList.toString().split(SEPARATOR)[0];
				}
			} else {
				// dnsLog is local and is only logged here, so the DNS error marker does not reach
				// the report.
				dnsLog.append(Constants.DNS_ERROR);
				Logger.e("parseDomain ---- 域名解析有问题，请联系ISP供应商客服111");
			}
		}
		Logger.d("dns check parse domain-----------" + dnsLog.toString());
		return remoteIp;
	}


	/**
	 * 回报更新检测结果报告
	 */
	private void uploadUpdateCheck(final int netCode) {
		if (NetWorkUtils.isNetworkConnected(mContext)) {
			// A snapshot of the records is taken before posting, so records added afterwards by
			// later URLs do not change the list this callback delivers.
			final List<UpdateCheckResult> data = new ArrayList<UpdateCheckResult>(mData);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The task id is converted back to an int here because it was stored as a
					// string.
					mCheckListener.onUpdateCheckComplete(mContext, Integer.parseInt(mTaskId), mUserId,
							netCode, data);
				}
			});
		}
	}
	
	/** 更新检测结果上报接口 */
	public interface UpdateCheckListener {
		/**
		 * Receives the final code and one record per checked URL: the URL, its resolved IP (blank
		 * for IP-literal URLs), and its MD5, or empty on failure.
		 */
		public void onUpdateCheckComplete(Context context, int taskId,  String userId, int netCode,
                                          List<UpdateCheckResult> data);
	}
}
