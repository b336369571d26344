/*
 * Runs a chain of login-path network checks on the shared executor and reports a single result
 * code, with all logs gathered so far, to the listener through mHandler. checkInternal makes three
 * blocking queries in turn: SDK config, game id, and game server list. It takes the first server's
 * address, then runs these steps: DNS lookup of the check URL host, trace route, check URL, telnet
 * to the game port, fetch ping thresholds, ping, and trace route to the game server. Each step
 * continues only on success and otherwise calls uploadLoginCheck with that step's code. The log
 * builders are instance fields that are never cleared, so a second run on the same instance
 * appends to the earlier text.
 */
package com.tortatix.dfga.sdk.netcheck.check;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.LoginCheckDetailResult;
import com.tortatix.dfga.sdk.manager.PreferencesTools;
import com.tortatix.dfga.sdk.net.NetService;
import com.tortatix.dfga.sdk.netcheck.bean.GamePingCfgBean;
import com.tortatix.dfga.sdk.netcheck.bean.GameServerBean;
import com.tortatix.dfga.sdk.netcheck.bean.NewCfgGameBean;
import com.tortatix.dfga.sdk.netcheck.bean.OpsResult;
import com.tortatix.dfga.sdk.netcheck.bean.SdkConfig;
import com.tortatix.dfga.sdk.netcheck.module.NetTelnet;
import com.tortatix.dfga.sdk.netcheck.module.NetTraceRoute;
import com.tortatix.dfga.sdk.netcheck.module.listener.NetTelnetListener;
import com.tortatix.dfga.sdk.netcheck.module.listener.NetTraceRouteListener;
import com.tortatix.dfga.sdk.netcheck.util.DomainUtils;
import com.tortatix.dfga.sdk.netcheck.util.NetworkConnectivity;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.NetWorkUtils;
import com.tortatix.dfga.sdk.utils.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

/**
 * 登录检测实现
 * 逻辑顺序：
 * 1，SDK配置：成功，接着下一步；失败，上报错误代码；
 * 2，SDK域名解析：成功，接着下一步；失败，上报错误代码；
 * 3，SDK路由跟踪：成功，接着下一步；失败，上报错误代码；
 * 4，登录检测：成功，接着下一步；失败，上报错误代码；
 * 5，游戏服务器测试:成功，接着下一步；失败，上报错误代码；
 * 6，游戏服务器ping：成功，接着下一步；失败，上报错误代码；
 * 7，游戏服务器路由跟踪：成功，上报结果；失败，上报错误代码；
 */
public class ServerCheckController extends AbstractNetController {
    /** log的Tag */
    private final static String TAG = "DFGA_ServerCheck";
    /** 服务器名称 */
    private String mServerName;
    /** telnet功能日志记录 */
    private StringBuilder mTelnetLog = new StringBuilder();
    /** checkUrl */
    private String mCheckUrl;
    /** checkUrl结果 */
    private boolean mCheckUrlResult;
    /** dns解析结果 */
    private StringBuilder mDnsLog = new StringBuilder();
    /** sdk服务器RT结果 */
    private StringBuilder mTraceRouteLog = new StringBuilder();
    /** 游戏服务器Ping结果 */
    private String mPingResult;
    /** 游戏服务器RT结果 */
    private StringBuilder mGameTraceRouteLog = new StringBuilder();
    /** 游戏服务器IP */
    private String mGameServerIp;
    /** 游戏服务器端口号 */
    private String mGameServerPort;

    /** sdk配置信息 */
    private SdkConfig mSdkConfig;

    /** 登录检测结果回调 */
    private LoginCheckListener mLoginCheckListener;

    /** 登录检测结果上报接口 */
    public interface LoginCheckListener {
        /**
         * Called on the handler's thread with the final code and the per-step text collected up to
         * the step that ended the run.
         */
        public void onLoginCheckComplete(Context context, String taskId,
                                         String userId, String checkUrl, int errorCode,
                                         LoginCheckDetailResult detailResult);
    }

    /**
     * 构造方法
     * @param context
     */
    public ServerCheckController(Context context) {
        super(context);
    }

    /**
     * 登录检测，在线程中等待所有检测结果完成；并由回调通知是否检测完成
     * @param serverName 服务器名称
     * @param userId 用户名，可以为UUID标示
     * @param listener 回调接口
     */
    public void loginServerCheck(int taskId, String serverName, String userId, LoginCheckListener listener) {
        // All ids are stored in fields before the task is submitted, because every later step and
        // the final report read them from there.
        Logger.d("check login server:" + serverName);
        mLoginCheckListener = listener;
        /** 测试开始 */
        mTaskId = String.valueOf(taskId);
        mServerName = serverName;
        mUserId = userId;
        // The app id comes from preferences keyed by the numeric task id and is needed for the
        // game id query in checkInternal.
        mAppId = String.valueOf(PreferencesTools.getAppId(mContext, taskId));
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkInternal();
            }
        });
    }

    /**
     * 实现流程，回到主线程，报告测试结果
     */
    private void checkInternal() {
        // Blocking network call, which is why this method only runs on the executor thread; a
        // failure here, or in either query below, is only logged and no callback is made.
        OpsResult<SdkConfig> sdkConfigResult = NetService.querySdkConfigSync(mTaskId);
        if (sdkConfigResult == null || sdkConfigResult.getResult() == null) {
            Logger.e("can't get sdk configuration");
        } else {
            mSdkConfig = sdkConfigResult.getResult();
            Logger.d("get sdk config: " + mSdkConfig.toString());

            OpsResult<NewCfgGameBean> gameIdResult = NetService.queryGameIdSync(mAppId, mTaskId);
            if (gameIdResult == null || gameIdResult.getResult() == null) {
                Logger.e("get game Id failed.");
            } else {
                mGameId = gameIdResult.getResult().getGameId();
                Logger.d("get game configuration: " + gameIdResult.toString());
                Logger.d("serverName = " + mServerName + ", gameId = " + mGameId);

                OpsResult<List<GameServerBean>> result = NetService.queryGameServerSync(mServerName, mGameId, "2");
                if (result == null || result.getResult() == null) {
                    Logger.e("get game server failed");
                } else {
                    List<GameServerBean> serverList = result.getResult();
                    // An empty server list falls back to a blank bean, so the IP and port stay
                    // unset if it carries no address, and telnet later reports 9000008.
                    GameServerBean gameServerBean = serverList.size() > 0 ? serverList.get(0) : new GameServerBean();
                    Logger.d("get game server: " + gameServerBean.toString());
                    // With no check URL the run ends here without calling the listener.
                    mCheckUrl = sdkConfigResult.getResult().getCheckUrl();
                    if (TextUtils.isEmpty(mCheckUrl)) {
                        return;
                    }
                    // The game IP and port must be parsed before the DNS step starts, because the
                    // telnet step reached from its callback reads them from the fields.
                    checkGameServerIp(gameServerBean);
                    Logger.d("step1: domain check...");
                    startDnsCheck(mCheckUrl);
                }
            }
        }
    }

    /**
     * 检测游戏服务器IP地址及port
     * @param bean
     */
    private void checkGameServerIp(GameServerBean bean) {
        // Only the first comma-separated entry is used; without a colon in that entry the IP and
        // port are left unset.
        String ipPorts = bean.getIpPort();
        Logger.d("ipPorts = " + ipPorts);
        if (TextUtils.isEmpty(ipPorts)) {
            Logger.e("ipPorts is null!!!");
        } else {
            if (ipPorts.contains(",")) {
                ipPorts = ipPorts.split(",")[0];
            }
            if (ipPorts.contains(":")) {
                // lastIndexOf keeps IPv6 colons in the host. For example, "[::1]:443" gives port
                // "443", then removing ":443" leaves "[::1]" and stripping the brackets leaves
                // "::1".
                mGameServerPort = ipPorts.substring(ipPorts.lastIndexOf(":") + 1);
                mGameServerIp = ipPorts.replaceAll("\\s+", "")
                        .replace(":" + mGameServerPort, "")
                        .replace("[", "")
                        .replace("]", "");
            }
        }
    }

    /**
     * DNS检测
     * @param url
     */
    private void startDnsCheck(String url) {
        // With no network or no URL nothing further runs and the listener is not called.
        if (!TextUtils.isEmpty(url) && NetWorkUtils.isNetworkConnected(mContext)) {
            String host = StringUtils.getHost(url);
            if (!TextUtils.isEmpty(host)) {
                parseDomain(host);
            } else {
                Logger.e(TAG, "can't parse url host");
            }
        }
    }

    /**
     * DNS解析，失败则上报DNS解析失败；成功则记录解析结果并进行SDK服务器路由跟踪
     */
    private void parseDomain(String domain) {
        Logger.d("parse domain: " + domain);
        StringBuilder remoteIpList = new StringBuilder();
        String useTime;

        // DomainUtils returns a map whose "useTime" holds the elapsed time as a string and whose
        // "remoteInet" holds the resolved addresses, or null on failure.
        Map<String, Object> result = DomainUtils.getDomainIp(domain);
        useTime = (String) result.get("useTime");
        InetAddress[] remoteInet = (InetAddress[]) result.get("remoteInet");
        if (remoteInet == null) {
            Logger.e("step 1 failed");
            uploadLoginCheck(9000001);
        } else {
            // Integer division: "2500" becomes " (2s)", while "1000" stays " (1000ms)" because the
            // test is strictly greater than 1000.
            String timeStr = Integer.parseInt(useTime) > 1000 ? " (" + (Integer.parseInt(useTime) / 1000) + "s)" : " (" + useTime + "ms)";
            for (int i = 0; i < remoteInet.length; i++) {
                remoteIpList.append(remoteInet[i].getHostAddress()).append(",");
            }
            remoteIpList.setLength(remoteIpList.length() - 1);
            Logger.d("sdk dns check: " + (remoteIpList.toString().split(",").length > 0 ? remoteIpList.toString().split(",")[0] : null));
            mDnsLog.append(remoteIpList).append(timeStr);
            Logger.d(mDnsLog.toString());

            Logger.d("step 3: trace route sdk server...");
            // The rest of the chain continues only from onTraceRouteFinished; if traceRoute skips
            // the route because there is no network, no callback ever fires and no report is sent.
            traceRoute(domain, new NetTraceRouteListener() {
                @Override
                public void onTraceRouteUpdated(String result) {
                    Logger.e(result);
                    mTraceRouteLog.append(result);
                }

                @Override
                public void onTraceRouteFinished() {
                    Logger.d("step 4: login check...");

                    // The result is kept in a field because uploadLoginCheck turns it into the
                    // available or unavailable suffix of the SDK check text.
                    mCheckUrlResult = checkUrl(mContext, mCheckUrl);
                    Logger.d("check url: " + (mCheckUrlResult ? "success" : "failed"));
                    if (mCheckUrlResult) {
                        Logger.d("step 5: telnet server port...");
                        telnet(mGameServerIp, mGameServerPort);
                    } else {
                        Logger.e("step 4 failed: server [" + mCheckUrl + "] is disable!");
                        uploadLoginCheck(9000004);
                    }
                }
            });
        }
    }

    /**
     * 路由跟踪测试
     * @param domain 域名或IP
     */
    private void traceRoute(String domain, NetTraceRouteListener listener) {
        // Does nothing when the domain is empty or the device is offline, so the listener passed
        // in is never called in those cases.
        if (!TextUtils.isEmpty(domain)) {
            Logger.d(TAG,"traceRoute domain: " + domain);
            if (NetWorkUtils.isNetworkConnected(mContext)) {
                NetTraceRoute traceRoute = new NetTraceRoute();
                traceRoute.startTraceRoute(domain, listener);
            }
        }
    }

    /**
     * 登录检测
     * @param url
     * @return
     */
    private static boolean checkUrl(Context context, String url) {
        // Returns false without a request when the device is offline, which the caller treats the
        // same as a failed check.
        boolean result = false;
        if (NetWorkUtils.isNetworkConnected(context)) {
            result = NetService.checkUrlSync(url);
            Logger.d("check url [" + url + "] passed");
        }
        return result;
    }


    /**
     * 游戏服务器测试
     * @param ip
     * @param port
     */
    private void telnet(String ip, String port) {
        // A missing port or one rejected by isPortValid reports 9000008 without attempting telnet.
        if (!TextUtils.isEmpty(port) && StringUtils.isPortValid(Integer.parseInt(port))) {
            NetTelnet telnet = NetTelnet.getInstance();
            InetAddress address = null;
            try {
                // If lookup fails the address stays null and is still passed to execTelnet; pass
                // or fail is then decided from the telnet log text.
                address = InetAddress.getByName(ip);
            } catch (UnknownHostException e) {
                Logger.e(e.getMessage());
            }
            telnet.execTelnet(address, port, new NetTelnetListener() {
                @Override
                public void onNetTelnetUpdated(String result) {
                    Logger.e(result);
                    mTelnetLog.append(result);
                }

                @Override
                public void onNetTelnetFinished(String result) {
                    mTelnetLog.append(result);
                    Logger.e(result);
                    // Passes only when the log has usable text, is not a timeout, and does not
                    // contain the DNS-failure message produced during telnet.
                    if (!TextUtils.isEmpty(StringUtils.getValidData(mTelnetLog))
                            && !StringUtils.isTelnetTimeOut(StringUtils.getValidData(mTelnetLog))
                            && !mTelnetLog.toString().contains("DNS解析失败,主机地址不可达")) {
                        Logger.e("step 6: ping game server...");
                        pingGameServer();
                    } else {
                        Logger.d("telnet game server: fail");
                        uploadLoginCheck(9000006);
                    }
                }
            });
        } else {
            uploadLoginCheck(9000008);
        }
    }

    /**
     * 游戏服务器Ping测试
     */
    private void pingGameServer() {
        // When offline the result stays null and the run reports 9000006, the same code as a
        // telnet failure.
        OpsResult<GamePingCfgBean> result = null;
        if (NetWorkUtils.isNetworkConnected(mContext)) {
            result = NetService.gamePingSync(mGameId);
        }
        if (result == null || result.getResult() == null) {
            uploadLoginCheck(9000006);
        } else {
            Logger.d("GamePingTask: " + result.toString());
            Logger.d("server ip = " + mGameServerIp);
            pingGame(mGameServerIp, result.getResult());
        }
    }

    /**
     * Ping游戏服务器
     * @param serverIp 游戏服务器IP
     * @param bean 参数
     */
    private void pingGame(String serverIp, GamePingCfgBean bean) {
        boolean isPass = false;
        // The ping count comes from the server config, and the raw output is reduced to a summary
        // from which loss and timings are parsed.
        mPingResult = NetworkConnectivity.ping(serverIp, bean.getTimes(), 0, 100);
        mPingResult = StringUtils.getPingResult(mPingResult);
        int packageLoss = StringUtils.getPackageLoss(mPingResult);
        double[] pingTime = StringUtils.getPingTime(mPingResult);
        // Passes only if exactly three timings (min, avg, max) were parsed; otherwise isPass stays
        // false and 9000007 is reported.
        if (pingTime != null && pingTime.length == 3) {
            double min = pingTime[0];
            double avg = pingTime[1];
            double max = pingTime[2];
            isPass = checkPingResult(bean, packageLoss, avg, max);

            Logger.e(isPass + "");
        }
        if (isPass) {
            Logger.d("step 7: trace route game server...");
            // Success is reported only once this second trace route finishes, so its log is
            // complete in the report.
            traceRoute(serverIp, new NetTraceRouteListener() {
                @Override
                public void onTraceRouteUpdated(String result) {
                    Logger.e(result);
                    mGameTraceRouteLog.append(result);
                }

                @Override
                public void onTraceRouteFinished() {
                    Logger.e("step 7: finish");
                    uploadLoginCheck(9000000);
                }
            });
        } else {
            uploadLoginCheck(9000007);
        }
    }

    /**
     * 通过Ping丢包率、avg及max和服务器策略配置的对比判断是否正常
     * @param bean 服务器策略配置
     * @param packagePing 丢包率
     * @param avg 平均
     * @param max 最大
     * @return
     */
    private boolean checkPingResult(GamePingCfgBean bean, int packagePing, double avg, double max) {
        // The defaults apply only when no config bean is given. All three limits must hold; with
        // the defaults, a loss of 10, avg of 120 and max of 210 fails because 210 > 200.
        int PACKAGE_LOSS = 20;
        int AVG = 150;
        int MAX = 200;
        if (bean != null) {
            PACKAGE_LOSS = bean.getDroppedOut();
            AVG = bean.getAvgDelay();
            MAX = bean.getMaxDelay();
        }
        Logger.d("check ping result: PACKAGE_LOSS：" + PACKAGE_LOSS + "\tAVG：" + AVG + "\tMAX" + MAX);
        Logger.d("check ping result: packageLoss：" + packagePing + "\tavg：" + avg + "\tmax" + max);
        return packagePing <= PACKAGE_LOSS && avg <= AVG && max <= MAX;
    }

    /**
     * 回报登录监测结果报告
     */
    private void uploadLoginCheck(final int netCode) {
        // When offline no report is sent. Otherwise the detail is built on the worker thread from
        // every log field, whether or not its step ran.
        if (NetWorkUtils.isNetworkConnected(mContext)) {
            final LoginCheckDetailResult detailResult = new LoginCheckDetailResult();
            String sdkCheck = mSdkConfig != null ? mSdkConfig.getSdkName() : "";
            sdkCheck += mCheckUrlResult ? "可用" : "不可用";
            detailResult.setSdkCheck(StringUtils.getValidData(sdkCheck));
            detailResult.setDnsParse(StringUtils.getValidData(mDnsLog));
            detailResult.setSdkTraceroute(StringUtils.getValidData(mTraceRouteLog));
            detailResult.setGamePing(StringUtils.getValidData(mPingResult));
            detailResult.setGameTelnet(StringUtils.getValidData(mTelnetLog));
            detailResult.setGameTraceroute(StringUtils.getValidData(mGameTraceRouteLog));

            // Posting to mHandler makes the listener run on the handler's thread instead of the
            // executor thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLoginCheckListener.onLoginCheckComplete(mContext, mTaskId,
                            mUserId, mCheckUrl, netCode, detailResult);
                }
            });
        }
    }
}
