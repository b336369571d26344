/*
 * Connects the game's OneSDK calls to a concrete channel. Each onesdk* method either answers
 * directly or calls the matching abstract hook, handing it a small listener whose methods forward
 * to the game's callbacks. initChannel must run first, since it sets the activity and config.
 * onesdkInit must run before login, logout or pay, since it stores the game callbacks those
 * listeners use. Login verification, order numbering and role reports go through post, which does
 * the HTTP work on a new thread and returns the result through a main-looper Handler. userId and
 * token are shared: loginOneSDK sets them, pay and role requests send them, and logout clears
 * them.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.brimemex.framework.base.log.Log;
import com.brimemex.onesdk.analytics.DfgaAnalytics;
import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPIAdvanced;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseLoginParams;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The OneSDK core as a channel sees it: the game's API calls are handed to the channel's *Impl
 * methods, the channel's answers go back to the game's callbacks. Channel logins are verified, and
 * orders numbered, by the OneSDK server (DownloadParams.getOneSDKHost()). Server answers are
 * delivered on the main thread.
 */
public abstract class OneSDKChannelBase implements IOneSDKAPIAdvanced {

    /**
     * Tag for the LogUtil messages below, which cover config read errors, role reports that were
     * not sent and failed server calls.
     */
    private static final String TAG = "OneSDKChannelBase";

    /** This core's version, reported to analytics with the channel's name. */
    public static final String CORE_VERSION = "4.3.0";

    /**
     * Set by initChannel. onesdkGetAppUUID reads preferences through it, so that call needs
     * initChannel to have run.
     */
    private Activity activity;
    /**
     * Channel init settings from the ConfigReader. Null means the read failed, and onesdkInit then
     * reports failure instead of calling onInitImpl.
     */
    private HashMap<String, Param> initConfig;
    /**
     * Text of the exception that stopped the config read, used in the init failure message. It is
     * reset to null after a successful read.
     */
    private String initConfigError;

    /**
     * The game's callbacks, stored by onesdkInit. The listeners built later in onesdkInit,
     * onesdkLogin and onesdkChannelLogoutSuccess call these fields, so onesdkInit has to come
     * first.
     */
    private IOneSDKAPICallback.IInitCallback initCallback;
    private IOneSDKAPICallback.ILoginCallback loginCallback;
    private IOneSDKAPICallback.ILogoutCallback logoutCallback;

    /** The OneSDK user of the verified login; null when logged out. */
    private String userId;
    /**
     * Session token from the same login reply as userId. It is sent with userId in pay and role
     * requests and cleared with it on logout.
     */
    private String token;
    /** The OneSDK number of the order being paid. */
    private String oneSDKOrderId;

    /**
     * Bound to the main looper. post uses it so that every ServerCallback answer, and so every
     * game callback reached from it, runs on the main thread and not on the worker.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Answer of one OneSDK server call: the JSON reply with code 0, or the failure. */
    private interface ServerCallback {
        /**
         * Called with the parsed reply whose code was 0. The reply is non-null, because code 0 can
         * only come from a parsed body.
         */
        void onSucceed(JSONObject reply);

        /**
         * code is the HTTP status for a non-200 reply. It is -1 for an exception or a reply
         * without a code field, and otherwise the reply's own nonzero code.
         */
        void onFailed(int code, String msg);
    }

    /**
     * Called first in initChannel. Its net and locale modes are copied into DownloadParams and
     * OneSDKLocalConfig before the config is read.
     */
    public abstract OneSDKDevConfig initOneSDKDevEnv();

    /**
     * Called only when the config was read. The channel completes the game's init by calling
     * onChannelInitSucceed. This listener has no failure path.
     */
    public abstract void onInitImpl(IChannelInit initCallback);

    /**
     * The channel runs its own login and then calls loginOneSDK for verification. On the given
     * listener, only onOneSDKLoginSucceed reports success to the game; onCommonChannelLoginSucceed
     * only logs.
     */
    public abstract void onLoginImpl(IChannelLogin loginCallback);

    /**
     * Turns the game's order into the channel's order params, whose values make up the
     * /onesdk/order request. It runs before any server call.
     */
    public abstract BaseOrderParams onPayInit(OneSDKOrderParams orderParams);

    /**
     * Called on the main thread after the server returned an order id, which is also stored in
     * oneSDKOrderId. extra is the order's initExtraGame value.
     */
    public abstract void onPayImpl(OneSDKOrderParams orderParams, String extra, IChannelPay payCallback);

    /**
     * The listener has no methods. The channel ends a logout by calling
     * onesdkChannelLogoutSuccess.
     */
    public abstract void onLogoutImpl(IChannelLogout logoutCallback);

    /**
     * Sent as channelId in every server request, and stored in OneSDKDevFacade by onesdkInit.
     */
    public abstract int getChannelId();

    /**
     * Also used as the BI name, and reported to analytics with CORE_VERSION.
     */
    public abstract String getChannelName();

    public abstract String getChannelVersion();

    /**
     * Used only by initChannel, to read the init settings.
     */
    public abstract ConfigReader getConfigReader();

    public abstract boolean onKeyDown(int keyCode, KeyEvent event, IOneSDKAPICallback.IExitCallback exitCallback);

    public abstract void commonCallFunction(String functionName, String params, Class[] functionCallBackMethodParamType,
                                            OneSDKParam functionCallBackMethodParam, IOneSDKListener... oneSDKListeners);

    public abstract boolean commonIsSupportFunction(String functionName, String params);

    /**
     * The three float view hooks are called from onResume, onPause and onDestroy, each before the
     * completion callback.
     */
    protected abstract void showFloatViewImpl();

    protected abstract void dismissFloatViewImpl();

    protected abstract void destroyFloatViewImpl();

    /**
     * Called by OneSDKManagerAPI with the game activity: sets up the channel's environment and reads
     * its config. A config that can't be read makes the later init fail.
     */
    public final void initChannel(Activity activity) {
        // Stored before any hook runs, so initOneSDKDevEnv and getConfigReader can already reach
        // it through getActivity.
        this.activity = activity;
        OneSDKDevConfig devConfig = initOneSDKDevEnv();
        // These modes are static and shared by the whole process; calling initChannel again
        // overwrites them.
        DownloadParams.setNetMode(devConfig.getNetMode());
        OneSDKLocalConfig.setLocaleMode(devConfig.getLocaleMode());
        // Any exception, such as a missing asset or bad JSON, is caught so initChannel does not
        // throw. The error text is kept for onesdkInit to report.
        try {
            initConfig = getConfigReader().readInitConfig();
            // Cleared so that a later successful initChannel drops an earlier error.
            initConfigError = null;
        } catch (Exception e) {
            initConfig = null;
            initConfigError = e.toString();
            LogUtil.d(TAG, "channel config not read: " + initConfigError);
        }
    }

    /**
     * Null until initChannel has run.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Null before initChannel, or when the config read failed.
     */
    public HashMap<String, Param> getInitConfig() {
        return initConfig;
    }

    /**
     * The last order id the server returned. It is set before onPayImpl runs and is not cleared
     * when the order ends.
     */
    public String getOneSDKOrderId() {
        return oneSDKOrderId;
    }

    @Override
    public void onesdkSetDebug(boolean debug) {
        Log.setDebug(debug);
    }

    @Override
    public void onesdkInit(int appId, String appKey, IOneSDKAPICallback.IInitCallback initCallback,
                           IOneSDKAPICallback.ILoginCallback loginCallback,
                           IOneSDKAPICallback.ILogoutCallback logoutCallback) {
        // The callbacks are stored before the early return below, so login and logout still have
        // them even when init fails.
        this.initCallback = initCallback;
        this.loginCallback = loginCallback;
        this.logoutCallback = logoutCallback;
        // Stored in the process-wide OneSDKDevFacade. loginOneSDK, onesdkPay and submitRole read
        // the app id back from there.
        OneSDKDevFacade.INSTANCE.setAppId(appId);
        OneSDKDevFacade.INSTANCE.setAppKey(appKey);
        OneSDKDevFacade.INSTANCE.setChannelId(getChannelId());
        // Start and version are logged even when init then fails for lack of config.
        DfgaAnalytics analytics = OneSDKAnalyticsAPI.getInstance().getOneSDKAnalytics();
        analytics.logStartSDK();
        analytics.logVersionSDK(CORE_VERSION, getChannelName());
        // Example: with the asset missing, initConfigError holds the exception text. The game gets
        // onInitFailed with "channel config not read: " followed by that text, and onInitImpl is
        // never called.
        if (initConfig == null) {
            initCallback.onInitFailed("channel config not read: " + initConfigError);
            return;
        }
        onInitImpl(new IChannelInit() {
            @Override
            public void onChannelInitSucceed() {
                // Reads the field rather than the parameter of the same name, so after a repeated
                // onesdkInit the latest init callback is the one answered.
                OneSDKChannelBase.this.initCallback.onInitSucceed();
            }
        });
    }

    @Override
    public void onesdkLogin() {
        // Each call builds a new listener. The channel decides which of its methods to call, and
        // when.
        onLoginImpl(new IChannelLogin() {
            @Override
            public void onCommonChannelLoginSucceed() {
                // Only logged: the game hears nothing until the OneSDK verification reports.
                LogUtil.d(TAG, "channel login succeeded, verifying");
            }

            @Override
            public void onCommonChannelLoginFail(int code, String msg) {
                // Channel failures and OneSDK failures both reach the game as onLoginFailed with
                // the message only; the code is dropped.
                loginCallback.onLoginFailed(msg);
            }

            @Override
            public void onOneSDKLoginSucceed() {
                // userId and token here are the values loginOneSDK stored from the server reply.
                // The channel should call this only after its onOneSDKChannelLoginSucceed.
                OneSDKAnalyticsAPI.getInstance().getOneSDKAnalytics().logLoginSDK(userId);
                loginCallback.onLoginSucceed(userId, token);
            }

            @Override
            public void onOneSDKLoginFail(int code, String msg) {
                loginCallback.onLoginFailed(msg);
            }
        });
    }

    /**
     * Has the OneSDK server verify the channel's login; on success the OneSDK user and token it
     * gives are kept for onLoginSucceed, the pay orders and the role reports.
     */
    public void loginOneSDK(Activity activity, BaseLoginParams loginParams, final IOneSDKChannelLogin channelLogin) {
        // If building the request throws, the login fails with code -1 and the server is never
        // contacted.
        JSONObject request = new JSONObject();
        try {
            request.put("appId", OneSDKDevFacade.INSTANCE.getAppId());
            request.put("channelId", getChannelId());
            request.put("channelUid", loginParams.initChannelUid());
            request.put("channelToken", loginParams.initChannelToken());
            // The extra map becomes a nested JSON object. The raw Map cast accepts whatever map
            // type getExtraParams returns.
            request.put("extra", new JSONObject((Map) loginParams.getExtraParams()));
        } catch (Exception e) {
            channelLogin.onOneSDKChannelLoginFailed(-1, e.toString());
            return;
        }
        post("/onesdk/login", request, new ServerCallback() {
            @Override
            public void onSucceed(JSONObject reply) {
                // optString returns "" instead of null when a field is missing. Either value stays
                // in place until logout.
                userId = reply.optString("userId");
                token = reply.optString("token");
                // The reply's extra field reaches the channel as a string and is not parsed here.
                channelLogin.onOneSDKChannelLoginSucceed(reply.optString("extra"));
            }

            @Override
            public void onFailed(int code, String msg) {
                channelLogin.onOneSDKChannelLoginFailed(code, msg);
            }
        });
    }

    @Override
    public void onesdkLogout() {
        // The game's logout callback runs only when the channel calls onesdkChannelLogoutSuccess,
        // not from here.
        onLogoutImpl(new IChannelLogout() {
        });
    }

    /** The channel reports that its user logged out (or switched account). */
    public void onesdkChannelLogoutSuccess() {
        // Logged with the id before it is cleared. Later pay and role requests carry no userId or
        // token, because JSONObject.put with null removes the key.
        OneSDKAnalyticsAPI.getInstance().getOneSDKAnalytics().logLogoutSDK(userId);
        userId = null;
        token = null;
        logoutCallback.onLogoutSucceed();
    }

    /**
     * The OneSDK server numbers the order first; the channel then charges it under that number.
     */
    @Override
    public void onesdkPay(final OneSDKOrderParams orderParams, final IOneSDKAPICallback.IPayCallback payCallback) {
        // Called on the caller's thread and outside the try, so an exception from onPayInit
        // reaches the game as an exception, not as onPayFailed.
        final BaseOrderParams channelOrder = onPayInit(orderParams);
        JSONObject request = new JSONObject();
        try {
            request.put("appId", OneSDKDevFacade.INSTANCE.getAppId());
            request.put("channelId", getChannelId());
            // userId and token come from the last verified login.
            request.put("userId", userId);
            request.put("token", token);
            request.put("orderNum", channelOrder.initOrderNum());
            request.put("price", channelOrder.initPrice());
            request.put("serverId", channelOrder.initServerId());
            request.put("productId", channelOrder.initProductId());
            request.put("productName", channelOrder.initProductName());
            request.put("ext", channelOrder.initExtraGame());
            request.put("extra", new JSONObject((Map) channelOrder.getExtraParams()));
        } catch (Exception e) {
            // Build failures report the game's own order number, because no server order id exists
            // yet.
            payCallback.onPayFailed(orderParams.getOrderNum(), e.toString());
            return;
        }
        post("/onesdk/order", request, new ServerCallback() {
            @Override
            public void onSucceed(JSONObject reply) {
                // Example: the reply {"code":0,"orderId":"A1"} stores A1 in oneSDKOrderId, and
                // either pay outcome then reports A1 to the game. A reply without orderId gives
                // "".
                final String orderId = reply.optString("orderId");
                oneSDKOrderId = orderId;
                // The channel's charge starts only after the server has answered, on the main
                // thread.
                onPayImpl(orderParams, channelOrder.initExtraGame(), new IChannelPay() {
                    @Override
                    public void onOneSDKPayOrderSucceed() {
                        payCallback.onPaySucceed(orderId);
                    }

                    @Override
                    public void onCommonChannelPayFail(int code, String msg) {
                        // The channel's failure code is dropped; only the message reaches the
                        // game.
                        payCallback.onPayFailed(orderId, msg);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                // A server failure, including a non-200 status, reports the game's order number
                // and never calls onPayImpl.
                payCallback.onPayFailed(orderParams.getOrderNum(), msg);
            }
        });
    }

    @Override
    public int onesdkGetChannelId() {
        return getChannelId();
    }

    @Override
    public String onesdkGetChannelName() {
        return getChannelName();
    }

    /** A UUID made on the first call and kept for this install. */
    @Override
    public String onesdkGetAppUUID() {
        // Kept in its own "onesdk" preferences file, apart from DeviceUtils's ids. apply writes in
        // the background, but the in-memory value is already updated, so a second call in the same
        // run returns the same id.
        SharedPreferences preferences = activity.getSharedPreferences("onesdk", Context.MODE_PRIVATE);
        String uuid = preferences.getString("app_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("app_uuid", uuid).apply();
        }
        return uuid;
    }

    /** The name the channel is reported under. */
    @Override
    public String onesdkGetBIName() {
        return getChannelName();
    }

    @Override
    public void onesdkUploadGameLoginCorrect(String ipPort) {
        // Passed to analytics unchanged; this class makes no server call for it.
        OneSDKAnalyticsAPI.getInstance().getOneSDKAnalytics().uploadGameLoginCorrect(ipPort);
    }

    @Override
    public void onesdkUploadGameLoginError(String ipPort, String errorCode, String errorMsg) {
        OneSDKAnalyticsAPI.getInstance().getOneSDKAnalytics().uploadGameLoginError(ipPort, errorCode, errorMsg);
    }

    /**
     * Each onesdkSubmit* method hands off to a protected submit* method. A channel can override
     * that method, while the default posts to /onesdk/role.
     */
    @Override
    public void onesdkSubmitCreateRoleUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        submitCreateRoleUserinfo(userinfo, completeCallback);
    }

    @Override
    public void onesdkSubmitEnterServerUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        submitEnterServerUserinfo(userinfo, completeCallback);
    }

    @Override
    public void onesdkSubmitExitServerUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        submitExitServerUserinfo(userinfo, completeCallback);
    }

    @Override
    public void onesdkSubmitLevelUpUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        submitLevelUpUserinfo(userinfo, completeCallback);
    }

    protected void submitCreateRoleUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        // The type string is the only field that tells the four role events apart; the rest of the
        // request is the same.
        submitRole("createRole", userinfo, completeCallback);
    }

    protected void submitEnterServerUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        submitRole("enterServer", userinfo, completeCallback);
    }

    protected void submitLevelUpUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        submitRole("levelUp", userinfo, completeCallback);
    }

    protected void submitExitServerUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        submitRole("exitServer", userinfo, completeCallback);
    }

    /** Reports the role to the OneSDK server; completes whatever the server answers. */
    private void submitRole(String type, OneSDKUserInfo userinfo, final IOneSDKAPICallback.ICompleteCallback completeCallback) {
        JSONObject request = new JSONObject();
        try {
            request.put("type", type);
            request.put("appId", OneSDKDevFacade.INSTANCE.getAppId());
            request.put("channelId", getChannelId());
            request.put("userId", userId);
            request.put("token", token);
            request.put("roleId", userinfo.getRoleId());
            request.put("roleName", userinfo.getRoleName());
            request.put("lv", userinfo.getLv());
            request.put("zoneId", userinfo.getZoneId());
            request.put("zoneName", userinfo.getZoneName());
            request.put("balance", userinfo.getBalance());
            request.put("partyName", userinfo.getPartyName());
            request.put("vip", userinfo.getVip());
            request.put("roleCreateTime", userinfo.getRoleCreateTime());
            // Extended fields are fetched for this channel's id and nested under extra.
            request.put("extra", new JSONObject((Map) userinfo.getExtendedFields(getChannelId())));
        } catch (Exception e) {
            // A request that can't be built is only logged, and the game's callback still
            // completes.
            LogUtil.d(TAG, type + " not reported: " + e);
            completeCallback.onComplete();
            return;
        }
        post("/onesdk/role", request, new ServerCallback() {
            @Override
            public void onSucceed(JSONObject reply) {
                // Success and failure both complete the callback, and failures are only logged, so
                // the game can't tell them apart.
                completeCallback.onComplete();
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtil.d(TAG, "role not reported: " + code + " " + msg);
                completeCallback.onComplete();
            }
        });
    }

    @Override
    public void onCreate(IOneSDKAPICallback.ICompleteCallback completeCallback) {
        // In the base class the plain lifecycle hooks complete at once, on the calling thread. An
        // override that skips completeCallback leaves the game's callback uncalled.
        completeCallback.onComplete();
    }

    @Override
    public void onStart(IOneSDKAPICallback.ICompleteCallback completeCallback) {
        completeCallback.onComplete();
    }

    @Override
    public void onRestart(IOneSDKAPICallback.ICompleteCallback completeCallback) {
        completeCallback.onComplete();
    }

    @Override
    public void onResume(IOneSDKAPICallback.ICompleteCallback completeCallback) {
        // The float view is shown on every resume and hidden on every pause, before completing.
        showFloatViewImpl();
        completeCallback.onComplete();
    }

    @Override
    public void onPause(IOneSDKAPICallback.ICompleteCallback completeCallback) {
        dismissFloatViewImpl();
        completeCallback.onComplete();
    }

    @Override
    public void onStop(IOneSDKAPICallback.ICompleteCallback completeCallback) {
        completeCallback.onComplete();
    }

    @Override
    public void onDestroy(IOneSDKAPICallback.ICompleteCallback completeCallback) {
        // The float view is destroyed before completing; onRelease does nothing else in the base
        // class.
        destroyFloatViewImpl();
        completeCallback.onComplete();
    }

    @Override
    public void onRelease(IOneSDKAPICallback.ICompleteCallback completeCallback) {
        completeCallback.onComplete();
    }

    @Override
    public void onAttachedToWindow(IOneSDKAPICallback.ICompleteCallback completeCallback) {
        completeCallback.onComplete();
    }

    @Override
    public void onDetachedFromWindow(IOneSDKAPICallback.ICompleteCallback completeCallback) {
        completeCallback.onComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        completeCallback.onComplete();
    }

    @Override
    public void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        completeCallback.onComplete();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        completeCallback.onComplete();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        completeCallback.onComplete();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        completeCallback.onComplete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        completeCallback.onComplete();
    }

    /**
     * POSTs the JSON request to the OneSDK server on a worker thread; the reply's "code" 0 is success.
     * The answer is delivered on the main thread.
     */
    private void post(final String path, final JSONObject request, final ServerCallback callback) {
        // Each call starts a fresh thread with no queue, so concurrent calls run in parallel and
        // their answers can arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JSONObject reply = null;
                HttpURLConnection connection = null;
                try {
                    // The host is the onesdk.host system property or the built-in default, and
                    // path is appended unchanged, for example host plus "/onesdk/login".
                    connection = (HttpURLConnection) new URL(DownloadParams.getOneSDKHost() + path).openConnection();
                    connection.setRequestMethod("POST");
                    // 10 s to connect and 10 s per read. A timeout throws and becomes code -1.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    // The body is the request's JSON text in UTF-8, which matches the Content-Type
                    // header.
                    out.write(request.toString().getBytes("UTF-8"));
                    out.close();
                    int status = connection.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, which can be null.
                    // The loop's null check then leaves the body empty.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int read;
                    while (in != null && (read = in.read(buffer)) != -1) {
                        body.write(buffer, 0, read);
                    }
                    connection.disconnect();
                    // Only status 200 is parsed. Any other status fails without reading the body:
                    // for example, 404 gives code 404 and message "HTTP 404", and 201 gives code
                    // 201.
                    if (status != HttpURLConnection.HTTP_OK) {
                        code = status;
                        msg = "HTTP " + status;
                    } else {
                        // A 200 body that isn't JSON throws and becomes code -1. A body without
                        // code also gets -1, from optInt. {"code":0,"userId":"u1"} succeeds with
                        // that object as the reply.
                        reply = new JSONObject(body.toString("UTF-8"));
                        code = reply.optInt("code", -1);
                        msg = reply.optString("msg");
                    }
                } catch (Exception e) {
                    code = -1;
                    msg = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Copied into final locals so that the main-thread Runnable can capture them.
                final int resultCode = code;
                final String resultMsg = msg;
                final JSONObject resultReply = reply;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 0 counts as success; every other code is logged with the path
                        // before onFailed.
                        if (resultCode == 0) {
                            callback.onSucceed(resultReply);
                        } else {
                            LogUtil.d(TAG, path + " failed: " + resultCode + " " + resultMsg);
                            callback.onFailed(resultCode, resultMsg);
                        }
                    }
                });
            }
        }).start();
    }
}
