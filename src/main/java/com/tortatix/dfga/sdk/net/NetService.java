/*
 * NetService builds every request the SDK sends and turns the replies into beans. Event uploads
 * post the device and an event list as one JSON body and read a ServerResult, where null stands
 * for an empty reply. Config requests parse an interval that is either a period or a stop code,
 * route it into UpdateConfigCallback, and then report the tid through GetConfigCallback. Net-check
 * queries go to the ops host and come back wrapped in OpsResult through JsonHelper.
 */
package com.tortatix.dfga.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.bean.Config;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.ServerIp;
import com.tortatix.dfga.sdk.bean.ServerResult;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.common.Constant;
import com.tortatix.dfga.sdk.manager.GetConfigCallback;
import com.tortatix.dfga.sdk.manager.UpdateConfigCallback;
import com.tortatix.dfga.sdk.netcheck.bean.GamePingCfgBean;
import com.tortatix.dfga.sdk.netcheck.bean.GameServerBean;
import com.tortatix.dfga.sdk.netcheck.bean.GameUpdateCfgBean;
import com.tortatix.dfga.sdk.netcheck.bean.NewCfgGameBean;
import com.tortatix.dfga.sdk.netcheck.bean.OpsResult;
import com.tortatix.dfga.sdk.netcheck.bean.SdkConfig;
import com.tortatix.dfga.sdk.utils.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与日志服务器和运维服务器的全部请求。Sync结尾的方法阻塞调用线程；其余方法的回调在主线程。
 * 上传的报文为 {"device":设备信息,"events":[事件]}，返回 {"result":0} 表示成功。
 */
public class NetService {

    /** 运维服务器（检测配置、游戏服务器、更新配置、服务器IP列表），可由系统属性dfga.ops.host覆盖 */
    private static final String OPS_HOST = "https://ops.sdkvendor.example";

    /**
     * Reads the dfga.ops.host property on every call, so an override takes effect for the next
     * request. path must begin with a slash, as in /gameid.
     */
    private static String getOpsUrl(String path) {
        return System.getProperty("dfga.ops.host", OPS_HOST) + path;
    }

    /**
     * Blocking GET used by the ops queries. The raw body goes straight to JsonHelper.parseJson.
     */
    private static String get(String url) {
        return new DfgaHttpEngine(url, DfgaHttpEngine.HttpMethod.GET).execute();
    }

    private static String buildUploadBody(DeviceInfo deviceInfo, List<Event> events) {
        // The HashMap yields the two keys "device" and "events". Their order in the JSON output is
        // not guaranteed.
        Map<String, Object> body = new HashMap<>();
        body.put("device", deviceInfo);
        body.put("events", events);
        return JsonHelper.toJson(body);
    }

    private static ServerResult parseServerResult(String response) {
        // A null or empty body becomes null, so callers see a missing reply as null rather than as
        // result -1.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JsonHelper.parseJson(response, new TypeToken<ServerResult>(){});
    }

    /* ******************************** 上传 ******************************** */

    public static ServerResult uploadEventsSync(Context context, DeviceInfo deviceInfo, List<Event> events) {
        // The default upload goes to the client-log host plus /rc with ?tid=..&aid=.. from
        // preferences appended, and gzip on.
        String url = DownloadParams.addTidAid(DownloadParams.getUploadEventUrl(), context);
        return uploadEventsSync(context, url, deviceInfo, events, true);
    }

    public static ServerResult uploadEventsSync(Context context, String url, DeviceInfo deviceInfo, List<Event> events, boolean isGzip) {
        // events.size() makes a null list throw here, before any request is sent.
        Logger.d("upload " + events.size() + " events to " + url);
        // Of the callers in this class, only the default upload passes isGzip as true.
        String response = new DfgaHttpEngine(url, DfgaHttpEngine.HttpMethod.POST, isGzip)
                .setPostBody(buildUploadBody(deviceInfo, events)).execute();
        return parseServerResult(response);
    }

    /** 网络请求事件：依次尝试CDN列表中的地址，直到有一个成功 */
    public static ServerResult uploadNetRequestSuccessEventSync(Context context, DeviceInfo deviceInfo, List<Event> events) {
        // Stays null when the CDN list is empty. Otherwise it holds the reply from the last URL
        // tried.
        ServerResult result = null;
        // Example: the first URL answers result 1 and the second answers 0, so the loop stops and
        // returns that success. If both fail, the second reply, possibly null, is returned.
        for (String url : DownloadParams.getCDNList()) {
            result = uploadEventsSync(context, url, deviceInfo, events, false);
            // A null reply and a non-zero result both move on to the next URL.
            if (result != null && result.getResult() == 0) {
                break;
            }
        }
        return result;
    }

    public static ServerResult uploadNetCheckCorrectEventsSync(Context context, DeviceInfo deviceInfo, List<Event> events) {
        // Makes one blocking attempt at the net-check URL, without gzip and without tid or aid in
        // the query.
        return uploadEventsSync(context, DownloadParams.getNetCheckCDN(), deviceInfo, events, false);
    }

    public static void uploadNetCheckErrorEvents(Context context, DeviceInfo deviceInfo, List<Event> events,
                                                 final NetCallbackWrapper<ServerResult> callback) {
        // Async version that posts to the same net-check URL. The two-argument engine constructor
        // leaves gzip at the engine's default.
        new DfgaHttpEngine(DownloadParams.getNetCheckCDN(), DfgaHttpEngine.HttpMethod.POST)
                .setPostBody(buildUploadBody(deviceInfo, events))
                .enqueue(new NetCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty reply reaches the callback as null through onResponse, not
                        // through onError.
                        callback.onResponse(parseServerResult(response));
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onError(e);
                    }
                });
    }

    /* ******************************** 上传配置 ******************************** */

    public static void getClientLogConfig(TaskInfo taskInfo, UpdateConfigCallback updateCallback, GetConfigCallback finishCallback) {
        getLogConfig(DownloadParams.getClientLogConfigUrl(), taskInfo, updateCallback, finishCallback);
    }

    public static void getMonitorLogConfig(TaskInfo taskInfo, UpdateConfigCallback updateCallback, GetConfigCallback finishCallback) {
        getLogConfig(DownloadParams.getMonitorLogConfigUrl(), taskInfo, updateCallback, finishCallback);
    }

    /**
     * 返回 {"result":0,"interval":秒或停止码,"pieceSize":5条为单位}；请求结束（无论成败）都回调finishCallback
     */
    private static void getLogConfig(String url, final TaskInfo taskInfo, final UpdateConfigCallback updateCallback,
                                     final GetConfigCallback finishCallback) {
        // Example: tid 12 and aid 3 give url?tid=12&aid=3. Uri.Builder encodes the values.
        String requestUrl = new UrlBuilder(url)
                .addParam("tid", String.valueOf(taskInfo.getTid()))
                .addParam("aid", String.valueOf(taskInfo.getAid()))
                .build();
        new DfgaHttpEngine(requestUrl, DfgaHttpEngine.HttpMethod.GET).enqueue(new NetCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jo = new JSONObject(response);
                        // A missing result defaults to -1, so that reply changes nothing, but
                        // finishCallback still runs.
                        if (jo.optInt("result", -1) == 0) {
                            // getInt throws when interval is missing or not a number. The catch
                            // logs it and no config callback fires.
                            int interval = jo.getInt("interval");
                            // Example: interval -1 clears and then stops, -2 only stops, and 60
                            // builds a Config with interval 60.
                            if (interval == Constant.IntervalConfig.INTERVAL_CODE_STOP_UPLOAD_AND_CLEAR) {
                                updateCallback.clearLog();
                                updateCallback.stopUploadLog();
                            } else if (interval == Constant.IntervalConfig.INTERVAL_CODE_STOP_ALL) {
                                updateCallback.stopUploadLog();
                            } else {
                                Config config = new Config();
                                config.setTid(taskInfo.getTid());
                                config.setAid(String.valueOf(taskInfo.getAid()));
                                config.setInterval(interval);
                                // pieceSize is read only on this branch, so stop replies need not
                                // carry it. A missing pieceSize throws here and skips
                                // updateConfig.
                                config.setPieceSize(jo.getInt("pieceSize"));
                                updateCallback.updateConfig(config);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e("DfgaSDK parse config error: " + e.getMessage());
                }
                // Sits outside the try, so it runs for empty, non-zero and unparsable replies
                // alike.
                finishCallback.getConfigFinished(taskInfo.getTid());
            }

            @Override
            public void onError(Exception e) {
                // finishCallback is not called on this path, unlike every response path.
                Logger.e("DfgaSDK get config error: " + e);
            }
        });
    }

    public static void getNewConfigServerIps(final NetCallbackWrapper<List<ServerIp>> callback) {
        new DfgaHttpEngine(getOpsUrl("/serverips"), DfgaHttpEngine.HttpMethod.GET).enqueue(new NetCallback<String>() {
            @Override
            public void onResponse(String response) {
                // A null parse hands the callback null rather than an error.
                OpsResult<List<ServerIp>> result = JsonHelper.parseJson(response, new TypeToken<OpsResult<List<ServerIp>>>(){});
                callback.onResponse(result == null ? null : result.getResult());
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /* ******************************** 网络检测 ******************************** */

    public static OpsResult<SdkConfig> querySdkConfigSync(String tid) {
        // Each Sync query builds its URL on the ops host, blocks on a GET and parses the OpsResult
        // wrapper with a TypeToken matching the expected payload.
        String url = new UrlBuilder(getOpsUrl("/sdkconfig")).addParam("tid", tid).build();
        return JsonHelper.parseJson(get(url), new TypeToken<OpsResult<SdkConfig>>(){});
    }

    public static OpsResult<NewCfgGameBean> queryGameIdSync(String aid, String tid) {
        String url = new UrlBuilder(getOpsUrl("/gameid")).addParam("aid", aid).addParam("tid", tid).build();
        return JsonHelper.parseJson(get(url), new TypeToken<OpsResult<NewCfgGameBean>>(){});
    }

    public static OpsResult<List<GameServerBean>> queryGameServerSync(String serverName, String gameId, String type) {
        // Example: serverName s1, gameId 7 and type t give
        // /gameserver?serverName=s1&gameId=7&type=t.
        String url = new UrlBuilder(getOpsUrl("/gameserver")).addParam("serverName", serverName)
                .addParam("gameId", gameId).addParam("type", type).build();
        return JsonHelper.parseJson(get(url), new TypeToken<OpsResult<List<GameServerBean>>>(){});
    }

    public static OpsResult<GamePingCfgBean> gamePingSync(String gameId) {
        String url = new UrlBuilder(getOpsUrl("/gameping")).addParam("gameId", gameId).build();
        return JsonHelper.parseJson(get(url), new TypeToken<OpsResult<GamePingCfgBean>>(){});
    }

    public static OpsResult<GameUpdateCfgBean> queryGameUpdateConfigSync(String gameId) {
        String url = new UrlBuilder(getOpsUrl("/gameupdate")).addParam("gameId", gameId).build();
        return JsonHelper.parseJson(get(url), new TypeToken<OpsResult<GameUpdateCfgBean>>(){});
    }

    /** 把各下载地址内容的MD5交给服务器比对，code为0表示一致 */
    public static OpsResult<?> gameMd5CompareSync(String gameId, List<String> md5List) {
        // Posts {"gameId":..,"md5":[..]} to /md5compare. The payload type is left as Object.
        Map<String, Object> body = new HashMap<>();
        body.put("gameId", gameId);
        body.put("md5", md5List);
        String response = new DfgaHttpEngine(getOpsUrl("/md5compare"), DfgaHttpEngine.HttpMethod.POST)
                .setPostBody(JsonHelper.toJson(body)).execute();
        return JsonHelper.parseJson(response, new TypeToken<OpsResult<Object>>(){});
    }

    /** 登录检测地址是否可访问（2xx/3xx） */
    public static boolean checkUrlSync(String url) {
        HttpURLConnection connection = null;
        try {
            // Bypasses DfgaHttpEngine and reads only the status code, never the body. The cast
            // assumes an http or https URL.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 5 seconds, one for connecting and one for reading.
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            int code = connection.getResponseCode();
            // Example: 200 or 302 passes, while 404 or 500 fails.
            return code >= 200 && code < 400;
        } catch (IOException e) {
            Logger.e("check url error: " + e.getMessage());
            // A malformed URL is an IOException too, so it also ends here with false.
            return false;
        } finally {
            // Disconnects after both success and failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
