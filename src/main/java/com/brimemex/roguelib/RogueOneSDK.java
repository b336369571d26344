/*
 * Exposes static entry points that let a Unity game drive a channel SDK manager, an activity
 * web-view SDK, an image-share SDK, the clipboard and device or account lookups, and it routes
 * their asynchronous results back to the game. Each SDK result is forwarded to the one CallbackAll
 * stored in mCallback, which is read at the moment the result arrives. The class shares static
 * state: _sActivity from ReadySDK, s_curActivity from SetCurrentActivity, the isInit flag and the
 * role info staged in s_curUser. ReadySDK must run before any method that calls getOneSDKAPI.
 * SetCallback and SetCurrentActivity should precede InitSDK, because a successful init starts the
 * share SDK with s_curActivity. Role info is staged with PrepareSubmitUserInfo, optionally
 * extended, and then sent with ConfirmSubmitUserInfo.
 */
package com.brimemex.roguelib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPI;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPIAdvanced;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKAPIType;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKContext;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.OneShareAPI;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.open.builder.ImageBuilder;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.dfga.IDfgaInterface;
import com.tortatix.dfga.sdk.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member is static, so the process has a single copy of this state and whichever activity or
 * listener was set last serves all callers.
 */
public class RogueOneSDK
{    
    /**
     * Receives forwarded results, one method per outcome. Share methods get the ShareAction
     * platform int. Pay methods get the order id reported by the pay SDK. onComplete is never
     * called from this class.
     */
    public interface CallbackAll{

        void onInitSucceed();

        void onInitFailed(String msg);

        void onLoginSucceed(String userId, String token);

        void onLoginFailed(String msg);

        void onLoginCancelled();

        void onLogoutSucceed();

        void onLogoutFailed(String msg);

        void onComplete();

        void onPaySucceed(String orderId);

        void onPayFailed(String orderId, String msg);

        void onPayCancelled(String orderId);

        void onPayUnkown(String orderId, String msg);

        void onJsAction();

        void onWebClose();

        void onShareSucceed(int platform);

        void onShareCanceled(int platform);

        void onShareFailed(int platform);
    }

    /**
     * Completion signal for DoLifecycle, OnActivityResult and OnNewIntent. Callers may pass null,
     * and each of those methods checks for null before calling it.
     */
    public interface SimpleCallback{
        void OnComplete();
    }

    /**
     * Log tag shared by the web-view listeners, ShowWebViewWithUrl, Login and Logout.
     */
    public static final String ACTIVITYTAG = "ActivitySDK";
    /**
     * Log tag used only by GetRunningServiceInfo, and only when it is called with isShowLog true.
     */
    public static final String CrashFixTAG = "CrashFix";

    /**
     * Holds a single listener; SetCallback replaces it rather than adding another. Because the SDK
     * callbacks read this field when they fire, a replacement also affects requests already in
     * flight.
     */
    public static CallbackAll mCallback = null;

    /**
     * Set by ReadySDK. Here it is only tested for null so that a log line can be written; every
     * call that needs a context reads s_curActivity instead.
     */
    private static Activity _sActivity = null;
    /**
     * Context for clipboard, telephony, toasts, sharing, the web view, the Evdavan lookups and
     * RestartGame. It stays null until SetCurrentActivity runs, and the methods that use it don't
     * check it first.
     */
    private static UnityPlayerActivity s_curActivity = null;
    /**
     * Set by InitSDK so that the SDK's init, login and logout callbacks are registered only once
     * per process.
     */
    private static boolean isInit = false;
    /**
     * Role info built by PrepareSubmitUserInfo and read by ConfirmSubmitUserInfo. Submitting does
     * not clear it, so a later submit with no new Prepare sends the same object again.
     */
    private static OneSDKUserInfo s_curUser = null;

    /**
     * Shared by every Share* method. Each outcome shows a short toast on s_curActivity and then
     * forwards the platform int. On failure the reason appears only in the toast, because
     * CallbackAll.onShareFailed takes just the platform.
     */
    private static IOneShareCallback mIOneShareCallback = new IOneShareCallback() {
        @Override
        public void onShareSucceed(int sharePlatform) {
            Toast.makeText(s_curActivity, "分享成功", Toast.LENGTH_SHORT).show();
            Log.d("OneShare", "OneShareCallback share success");
            if(mCallback != null) {
                mCallback.onShareSucceed(sharePlatform);
            }
        }

        @Override
        public void onShareCancelled(int sharePlatform) {
            Toast.makeText(s_curActivity, "分享取消", Toast.LENGTH_SHORT).show();
            Log.d("OneShare", "OneShareCallback share cancel");
            if(mCallback != null){
                mCallback.onShareCanceled(sharePlatform);
            }
        }

        @Override
        public void onShareFailed(int sharePlatform, String msg) {
            Toast.makeText(s_curActivity, "分享失败,原因是：" + msg, Toast.LENGTH_SHORT).show();
            Log.d("OneShare", "OneShareCallback share failed");
            if(mCallback != null){
                mCallback.onShareFailed(sharePlatform);
            }
        }
    };

    /**
     * Replaces the system's primary clip with a plain-text clip that carries the given label.
     */
    public static void CopyToClipBoard(String label, String text)
    {
        if(_sActivity == null)
        {
            Log.d("test _sActivity", "CopyToClipBoard _sActivity is null");
        }
        ClipboardManager cm = (ClipboardManager) s_curActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label,text);
        cm.setPrimaryClip(clipData);
    }

    /**
     * Returns the plain text of the first item of the primary clip.
     */
    public static String PasteFromClipBoard()
    {
        if(_sActivity == null)
        {
            Log.d("test _sActivity", "PasteFromClipBoard _sActivity is null");
        }
        ClipboardManager cm = (ClipboardManager) s_curActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 检查剪贴板是否有内容
        if (cm == null || !cm.hasPrimaryClip() || !cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            // Returns the four-character string "null", not a null reference, when there is no
            // clip or the clip is not plain text. Callers must compare against that text.
            return "null";
        }else
        {
            ClipData cd = cm.getPrimaryClip();
            ClipData.Item item = cd.getItemAt(0);
            return item.getText().toString();
        }
    }

    /**
     * Must run before any other method that calls OneSDKManagerAPI.INSTANCE.getOneSDKAPI, because
     * this call is what gives the manager the activity.
     */
    public static void ReadySDK(Activity act)
    {
        OneSDKManagerAPI.INSTANCE.initOneSDKAPI(act);
        _sActivity = act;
    }

    /**
     * Depends on ReadySDK having set up the manager.
     */
    public static void SetDebug(boolean val)
    {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSetDebug(val);
    }

    /**
     * The listener can be swapped at any time. The callbacks registered in InitSDK look up the
     * current value each time they fire.
     */
    public static void SetCallback(CallbackAll cb)
    {
        mCallback = cb;
    }

    public static void SetCurrentActivity(UnityPlayerActivity act)
    {
        s_curActivity = act;
    }

    /**
     * Registers the init, login and logout callbacks together, so Login and Logout report their
     * results through the handlers created here.
     */
    public static void InitSDK(int appID, String appKey)
    {
        // isInit is set as soon as onesdkInit returns, whichever init callback fires later. A
        // second InitSDK call is therefore ignored even after onInitFailed.
        if(!isInit)
        {
            // The success handler starts the share SDK with appID converted to decimal text, so an
            // appID of 1001 becomes "1001", and it uses the same appKey. This runs only after init
            // succeeds, so sharing before that point has no initialized share SDK.
            OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkInit(appID, appKey,
                    new IOneSDKAPICallback.IInitCallback() {
                @Override
                public void onInitSucceed() {
                    if(mCallback != null){
                        mCallback.onInitSucceed();
                    }
                    //初始化ShareSDK
                    InitShareSDK(String.valueOf(appID), appKey);
                    Log.d("ShareSDK", "InitShareSDK " + String.valueOf(appID));
                }
                @Override
                public void onInitFailed(String msg) {
                    if(mCallback != null){
                        mCallback.onInitFailed(msg);
                    }
                }
            }, new IOneSDKAPICallback.ILoginCallback() {
                @Override
                public void onLoginSucceed(String userId, String token) {
                    if(mCallback != null){
                        mCallback.onLoginSucceed(userId, token);
                    }
                }
                @Override
                public void onLoginFailed(String msg) {
                    if(mCallback != null){
                        mCallback.onLoginFailed(msg);
                    }
                }
                @Override
                public void onLoginCancelled() {
                    if(mCallback != null){
                        mCallback.onLoginCancelled();
                    }
                }
            }, new IOneSDKAPICallback.ILogoutCallback() {
                @Override
                public void onLogoutSucceed() {
                    if(mCallback != null){
                        mCallback.onLogoutSucceed();
                    }
                }
                @Override
                public void onLogoutFailed(String msg) {
                    if(mCallback != null){
                        mCallback.onLogoutFailed(msg);
                    }
                }
            });
            isInit = true;
        }
    }

    /**
     * Forwards a host lifecycle event, named by string, to the matching SDK hook. cb fires when
     * the SDK reports completion.
     */
    public static void DoLifecycle(String name, SimpleCallback cb)
    {
        IOneSDKAPI api = OneSDKManagerAPI.INSTANCE.getOneSDKAPI();

        // Names must match exactly, including case, such as "onResume". An unknown name matches no
        // case, so no SDK hook runs and cb never fires. A null name throws NullPointerException,
        // as switch on a String does.
        switch (name)
        {
            case "onCreate":
                api.onCreate(new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                        if(cb != null){
                            cb.OnComplete();
                        }
                    }
                });
                break;
            case "onStart":
                api.onStart(new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                        if(cb != null){
                            cb.OnComplete();
                        }
                    }
                });
                break;
            case "onResume":
                api.onResume(new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                        if(cb != null){
                            cb.OnComplete();
                        }
                    }
                });
                break;
            case "onRestart":
                api.onRestart(new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                        if(cb != null){
                            cb.OnComplete();
                        }
                    }
                });
                break;
            case "onPause":
                api.onPause(new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                        if(cb != null){
                            cb.OnComplete();
                        }
                    }
                });
                break;
            case "onStop":
                api.onStop(new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                        if(cb != null){
                            cb.OnComplete();
                        }
                    }
                });
                break;
            case "onDestroy":
                api.onDestroy(new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                        if(cb != null){
                            cb.OnComplete();
                        }
                    }
                });
                break;
            case "onRelease":
                api.onRelease(new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                        if(cb != null){
                            cb.OnComplete();
                        }
                    }
                });
                break;
            case "onAttachedToWindow":
                api.onAttachedToWindow(new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                        if(cb != null){
                            cb.OnComplete();
                        }
                    }
                });
                break;
            case "onDetachedFromWindow":
                api.onDetachedFromWindow(new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                        if(cb != null){
                            cb.OnComplete();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Passes activity results to the SDK so its own flows, such as login screens, can finish. cb
     * fires when the SDK signals completion.
     */
    public static void OnActivityResult(int requestCode, int resultCode, Intent data, SimpleCallback cb)
    {
        IOneSDKAPI api = OneSDKManagerAPI.INSTANCE.getOneSDKAPI();
        api.onActivityResult(requestCode, resultCode, data, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                if(cb != null){
                    cb.OnComplete();
                }
            }
        });
    }

    /**
     * Hands a new launch intent to the SDK, with the same completion handling as OnActivityResult.
     */
    public static void OnNewIntent(Intent data, SimpleCallback cb)
    {
        IOneSDKAPI api = OneSDKManagerAPI.INSTANCE.getOneSDKAPI();
        api.onNewIntent(data, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                if(cb != null){
                    cb.OnComplete();
                }
            }
        });
    }

    /**
     * Reports how the game server login went through the advanced API. On success only ipAndPort
     * is sent, and errCode and errmsg are ignored.
     */
    public static void SubmitLoginInfo(boolean isSuc, String ipAndPort, String errCode, String errmsg)
    {
        IOneSDKAPIAdvanced api = (IOneSDKAPIAdvanced) OneSDKManagerAPI.INSTANCE.getOneSDKAPI(OneSDKAPIType.AdvancedAPI);
        if(isSuc)
        {
            api.onesdkUploadGameLoginCorrect(ipAndPort);
        }else{
            api.onesdkUploadGameLoginError(ipAndPort, errCode, errmsg);
        }
    }

    /**
     * Starts a purchase. All outcomes arrive asynchronously through the pay callback below and are
     * forwarded with the SDK's order id.
     */
    public static void Pay(String appName,
                           String orderNum,
                           int price,
                           int serverId,
                           int exchangeRate,
                           String productId,
                           int productCount,
                           String productName,
                           String productDesc,
                           String ext,
                           String balance,
                           String vip,
                           String lv,
                           String partyName,
                           String roleName,
                           String roleId,
                           String serverName,
                           String company,
                           String currencyName)
    {
        // Order construction is split out into SetPayParams, which is public, so the same fields
        // can be assembled without starting a payment.
        OneSDKOrderParams orderParams = SetPayParams(appName, orderNum, price, serverId,
                exchangeRate, productId, productCount, productName,
                productDesc, ext, balance, vip, lv,
                partyName, roleName, roleId,
                serverName, company, currencyName);

        // Exactly one of the four outcomes is expected per order. onPayUnkown passes along the
        // SDK's message when the result could not be determined.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkPay(orderParams, new IOneSDKAPICallback.IPayCallback() {
            @Override
            public void onPaySucceed(String orderId) {
                if(mCallback != null){
                    mCallback.onPaySucceed(orderId);
                }
            }

            @Override
            public void onPayFailed(String orderId, String msg) {
                if(mCallback != null){
                    mCallback.onPayFailed(orderId, msg);
                }
            }

            @Override
            public void onPayCancelled(String orderId) {
                if(mCallback != null){
                    mCallback.onPayCancelled(orderId);
                }
            }

            @Override
            public void onPayUnkown(String orderId, String msg) {
                if(mCallback != null){
                    mCallback.onPayUnkown(orderId, msg);
                }
            }
        });
    }

    /**
     * Copies the caller's order fields into a new OneSDKOrderParams. Some fields are adjusted
     * according to the channel id that the SDK reports on each call.
     */
    public static OneSDKOrderParams SetPayParams(String appName,
                                                 String orderNum,
                                                 int price,
                                                 int serverId,
                                                 int exchangeRate,
                                                 String productId,
                                                 int productCount,
                                                 String productName,
                                                 String productDesc,
                                                 String ext,
                                                 String balance,
                                                 String vip,
                                                 String lv,
                                                 String partyName,
                                                 String roleName,
                                                 String roleId,
                                                 String serverName,
                                                 String company,
                                                 String currencyName) {

        OneSDKOrderParams orderParams = new OneSDKOrderParams();
        orderParams.setAppName(appName);
        orderParams.setOrderNum(orderNum);
        orderParams.setPrice(price);
        orderParams.setServerId(serverId);
        orderParams.setExchangeRate(exchangeRate);
        orderParams.setProductId(productId);
        // Queried afresh on every call rather than cached, so the value reflects whatever channel
        // the SDK currently reports.
        int channelId = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId();
        // Replaces the caller's productId with a fixed value on two channels. For example, channel
        // 11 sends "001" and channel 20 sends "X" whatever productId was passed; every other
        // channel keeps the caller's value.
        if (channelId == 11) {
            orderParams.setProductId("001");
        }else if(channelId == 20){
            orderParams.setProductId("X");
        }
        if (channelId == 51
                || channelId == 86) {
            orderParams.setProductName(currencyName);
        }else{
            orderParams.setProductName(productCount + currencyName);
        }

        // The remaining fields are copied unchanged. Note that productName is set again here after
        // the channel-dependent assignment above.
        orderParams.setProductCount(productCount);
        orderParams.setProductName(productName);
        orderParams.setProductDesc(productDesc);
        orderParams.setExt(ext);
        orderParams.setBalance(balance);
        orderParams.setVip(vip);
        orderParams.setLv(lv);
        orderParams.setPartyName(partyName);
        orderParams.setRoleName(roleName);
        orderParams.setRoleId(roleId);
        orderParams.setServerName(serverName);
        orderParams.setCompany(company);
        orderParams.setCurrencyName(currencyName);
        return orderParams;
    }

    /**
     * Builds a fresh role object and stores it in s_curUser. This discards any extended fields
     * added to the previous object by PrepareSubmitUserInfoExtend.
     */
    public static void PrepareSubmitUserInfo(String roleId,
                                             String roleName,
                                             String roleLv,
                                             int zoneID,
                                             String zoneName,
                                             String balance,
                                             String partyName,
                                             String vip,
                                             String roleCreateTime)
    {
        OneSDKUserInfo user = new OneSDKUserInfo();
        user.setRoleId(roleId);
        user.setRoleName(roleName);
        user.setLv(roleLv);
        user.setZoneId(zoneID);
        user.setZoneName(zoneName);
        user.setBalance(balance);
        user.setPartyName(partyName);
        user.setVip(vip);
        user.setRoleCreateTime(roleCreateTime);
        // Only stages the data; nothing reaches the SDK until ConfirmSubmitUserInfo runs.
        s_curUser = user;
    }

    /**
     * Adds a per-channel key/value to the staged role. It must follow PrepareSubmitUserInfo,
     * because the next Prepare replaces the object.
     */
    public static void PrepareSubmitUserInfoExtend(int channelId, String key, String val)
    {
        // When nothing has been staged yet, the extra field is silently dropped.
        if(s_curUser != null)
        {
            s_curUser.setExtendedField(channelId, key, val);
        }
    }

    /**
     * Stages and submits in one step. This leaves no chance to add extended fields, but it does
     * keep s_curUser for later submits.
     */
    public static void DirectSubmitUserInfo(String typeStr,
                                            String roleId,
                                            String roleName,
                                            String roleLv,
                                            int zoneID,
                                            String zoneName,
                                            String balance,
                                            String partyName,
                                            String vip,
                                            String roleCreateTim)
    {
        //将必要字段赋值
        PrepareSubmitUserInfo(roleId, roleName, roleLv, zoneID, zoneName,
                balance, partyName, vip, roleCreateTim);

        // Called only after the staging above, so s_curUser is non-null at this point.
        ConfirmSubmitUserInfo(typeStr);
    }

    /**
     * Sends the staged role to the SDK as one kind of event chosen by typeStr.
     */
    public static void ConfirmSubmitUserInfo(String typeStr)
    {
        IOneSDKAPIAdvanced api = (IOneSDKAPIAdvanced) OneSDKManagerAPI.INSTANCE.getOneSDKAPI(OneSDKAPIType.AdvancedAPI);
        // With nothing staged, the call does nothing and reports nothing.
        if(s_curUser != null) {
            // Accepted values are "create_role", "login", "logout" and "level_up". Any other
            // string sends nothing. Every completion handler is empty, so no result reaches the
            // game.
            switch (typeStr) {
                case "create_role":
                    api.onesdkSubmitCreateRoleUserinfo(s_curUser, new IOneSDKAPICallback.ICompleteCallback() {
                        @Override
                        public void onComplete() {

                        }
                    });
                    break;
                case "login":
                    api.onesdkSubmitEnterServerUserinfo(s_curUser, new IOneSDKAPICallback.ICompleteCallback() {
                        @Override
                        public void onComplete() {

                        }
                    });
                    break;
                case "logout":
                    api.onesdkSubmitExitServerUserinfo(s_curUser, new IOneSDKAPICallback.ICompleteCallback() {
                        @Override
                        public void onComplete() {

                        }
                    });
                    break;
                case "level_up":
                    api.onesdkSubmitLevelUpUserinfo(s_curUser, new IOneSDKAPICallback.ICompleteCallback() {
                        @Override
                        public void onComplete() {

                        }
                    });
                    break;
            }
        }
    }

    // 拿取APP的uuid
    public static String GetAppUUID(){
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetAppUUID();
    }

    //获取BIName
    public static String GetBIName() {
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetBIName();
    }

    //获取channelId
    public static int GetChannelID() {
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId();
    }

    //获取Channel渠道
    public static String GetChannelName() {
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelName();
    }

    public static int GetChannelSubID()
    {
        if(_sActivity == null)
        {
            Log.d("test _sActivity", "GetChannelSubID _sActivity is null");
        }
        // This is the Evdavan platform channel id, which is separate from the OneSDK id returned by
        // GetChannelID.
        int laohusubID = EvdavanPlatform.getInstance().getChannelId(s_curActivity);
        return laohusubID;
    }

    //拿取设备的UUID
    public static String GetDeviceID() {
        // Takes its context from the SDK's game activity rather than from s_curActivity.
        Activity gameActivity = OneSDKContext.getGameActivity();
        return DeviceUtils.getDeviceUUID(gameActivity);
    }

    //拿取设备的IP
    public static String GetDeviceIP() {
        return DeviceUtils.getIp();
    }

    //拿取设备的型号
    public static String GetDeviceModel() {
        return DeviceUtils.getDeviceModel();
    }

    //拿取设备的操作系统
    public static String GetDeviceSys() {
        return DeviceUtils.getDeviceSys();
    }

    //拿取设备运存
    public static String GetDeviceSystemMemory() {
        Activity gameActivity = OneSDKContext.getGameActivity();
        return DeviceUtils.getSystemTotalMemory(gameActivity);
    }

    /**
     * Returns an empty string when the utility throws. The exception is only printed.
     */
    public static String GetDevicePhoneNumber() {
        String phone_temp = "";
        try {
            phone_temp = DeviceUtils.getPhoneNum();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return phone_temp;
    }

    /**
     * Reads the SIM line number directly from TelephonyManager, using s_curActivity as the
     * context.
     */
    public static String GetDevicePhoneNumber2() {
        if(_sActivity == null)
        {
            Log.d("test _sActivity", "GetDevicePhoneNumber2 _sActivity is null");
        }
        //获取电话手机卡信息对象
        TelephonyManager mTelephonyMgr= (TelephonyManager) s_curActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String number ;
        try{
            // An unavailable number, reported as null by getLine1Number, becomes an empty string.
            number = (mTelephonyMgr.getLine1Number() != null) ? mTelephonyMgr.getLine1Number() :"";
        }catch(SecurityException e){
            e.printStackTrace();
            // When the permission is denied, a readable message is returned instead of a number.
            // Callers therefore can't treat every non-empty result as a phone number.
            number = "Get Phone PerMission is rejected.";
        }
        return number;
    }

    /**
     * Returns an empty string when no Evdavan account is signed in or the lookup throws.
     */
    public static String GetAccountPhoneNumber() {
        String phone_temp = "";
        try {
            if(_sActivity == null)
            {
                Log.d("test _sActivity", "GetAccountPhoneNumber _sActivity is null");
            }
            // Uses s_curActivity as the context for the Evdavan account lookup. Any exception,
            // including one caused by a null context, is caught below and yields an empty string.
            Account laohuaccount = EvdavanPlatform.getInstance().getCurrentAccount(s_curActivity);

            if (laohuaccount == null) {
                Log.d("RogueOneSDK", "GetAccountPhoneNumer(): evdavanAccount is null");
                return phone_temp;
            }

            phone_temp = laohuaccount.getPhone();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return phone_temp;
    }

    // 找到并解绑以 native proxy 形式残留的 ServiceConnection
    public static boolean GetRunningServiceInfo(boolean isShowLog) {
        // On API 26 and above, reads the activity base context's private mPackageInfo field and
        // then that object's private mServices map, which maps each Context to its bound
        // ServiceConnections. It unbinds the first connection whose toString contains "<native
        // proxy object>". It returns false only when the map was read and no such connection was
        // found. It returns true after an unbind, below API 26, when the map is null, and on any
        // exception.
        if (Build.VERSION.SDK_INT >= 26)  {
            try {
                Field mLoadedApkField = Class.forName("android.app.ContextImpl").getDeclaredField("mPackageInfo");
                mLoadedApkField.setAccessible(true);
                // The base context is read from UnityPlayer.currentActivity, not from the activity
                // references held by this class.
                Object mLoadedApk = mLoadedApkField.get(UnityPlayer.currentActivity.getBaseContext());
                Class mLoadedApkClass = mLoadedApkField.getType();
                if (isShowLog) Log.v(CrashFixTAG, "Declared Field :" + mLoadedApkClass.getName()); // Log

                Field mServicesField = mLoadedApkClass.getDeclaredField("mServices");
                mServicesField.setAccessible(true);

                ArrayMap<Context, ArrayMap<ServiceConnection, Object>> mServices = null;
                if (Build.VERSION.SDK_INT >= 19) {
                    mServices = (ArrayMap<Context, ArrayMap<ServiceConnection, Object>>)mServicesField.get(mLoadedApk);
                }

                if (mServices != null) {
                    if (isShowLog)Log.d(CrashFixTAG, "servicesField Field :" + mServicesField.getType().getName()); // Log
                    if (isShowLog)Log.d(CrashFixTAG, "Size:" + mServices.size() ); // Log

                    // Returns as soon as a connection has been unbound, so iteration never
                    // continues over the map after the unbind. Each call removes at most one
                    // connection.
                    for (Context con : mServices.keySet()) {
                        for (ServiceConnection sCon : mServices.get(con).keySet()) {
                            if (isShowLog)Log.d(CrashFixTAG, "ContextName: " + con.toString() + "    ConnectionName: " + sCon.toString()); // Log
                            if (sCon.toString().contains("<native proxy object>")) {
                                UnityPlayer.currentActivity.unbindService(sCon);
                               return true;
                            } else {
                                if (isShowLog)Log.d(CrashFixTAG, "ContextName: " + con.toString() + "    ConnectionName: " + sCon.toString()); // Log
                            }
                        }
                    }
                    // Reached only after every context and connection has been scanned without a
                    // match.
                    return false;
                }
                return true;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                return true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }

        return true;
    }

    /**
     * Configures the web activity SDK with the signing info, web view size and position, allowed
     * domains and listeners. Debug mode is fixed to false.
     */
    public static void InitActivitySDK(String AppId, String SecretKey, boolean isDfga, String[] webSecurityDomainArray, int width, int height, int x, int y) {
        // The page's action name is only logged. The game gets a bare onJsAction, and the page
        // always receives an empty result string.
        ActivitySDK.OnJsActionListener onJsActionListener = new ActivitySDK.OnJsActionListener() {
            @Override
            public void onJsAction(String name, ResultCallBack callBack) {
                Log.d(ACTIVITYTAG,"onJsAction: " + name);
                mCallback.onJsAction();
                callBack.onResult("");
            }
        };

        ActivitySDK.OnWebCloseListener onWebCloseListener = new ActivitySDK.OnWebCloseListener() {
            @Override
            public void onWebClose() {
                Log.d(ACTIVITYTAG,"onWebClose: ");
                mCallback.onWebClose();
            }
        };

        // The analytics bridge is supplied only when isDfga is true, otherwise null is passed.
        // Events are forwarded unchanged to the analytics logger, and initAppInfo ignores its
        // argument.
        IDfgaInterface idfgaInterface = isDfga ? new IDfgaInterface() {
            @Override
            public void initAppInfo(String taskVersion) {

            }
            @Override
            public void uploadEvent(String surveyTaskId, HashMap hashMap) {
                OneSDKAnalyticsAPI.getInstance(s_curActivity).logEvent(surveyTaskId, hashMap);
            }
        } : null;

        ActivityConfig config = new ActivityConfig.Builder()
                .addSignInfo(AppId, SecretKey)
                .setSize(width, height)
                .setPosition(x, y)
                .setOnJsActionListener(onJsActionListener)
                .setWebSecurityDomains(webSecurityDomainArray)
                .setOnWebCloseListener(onWebCloseListener)
                .setDfgaImpl(idfgaInterface)
                .setDebug(false)
                .build();

        // The web view shown by ShowWebViewWithUrl uses the configuration built here.
        ActivitySDK.getInstance().init(config);
    }

    /**
     * Hosts the web view in s_curActivity and logs the URL after the call returns.
     */
    public static void ShowWebViewWithUrl(String url)
    {
        ActivitySDK.getInstance().showWMWebViewWithUrl(s_curActivity, url);
        Log.d(ACTIVITYTAG,String.format("Open url:%s ",url));
    }

    /**
     * Releases the web activity SDK.
     */
    public static void ActivityRelease() {
        ActivitySDK.getInstance().release();
    }

    // 初始化ShareSDK
    public static void InitShareSDK(String AppId, String SecretKey)
    {
        // The null checks only log which activity references are present; initialization goes
        // ahead either way.
        if( _sActivity != null) {
            Log.d("Share","_sActivity is not null");
            System.out.println(_sActivity);
        }else
        {
            Log.d("Share","_sActivity is null");
        }
        if( s_curActivity != null) {
            Log.d("Share","s_curActivity is not null");
            System.out.println(s_curActivity);
        }else
        {
            Log.d("Share","s_curActivity is null");
        }
        // Uses s_curActivity, so SetCurrentActivity has to run before InitSDK succeeds, because
        // InitSDK triggers this method.
        OneShareAPI.INSTANCE.init(s_curActivity, AppId, SecretKey);
    }


    /**
     * Each Share* method builds an image share for one ShareAction target, attaches the shared
     * callback, and runs it on s_curActivity. This one targets ShareAction.WX_MOMENT.
     */
    public static void ShareImgToWXM(String mImagePath, String mTitle, String mDescription)
    {
        ShareAction action = ShareAction.newAction(ImageBuilder.class, ShareAction.WX_MOMENT, mIOneShareCallback)
                .withImagePath(mImagePath)
                .setTitle(mTitle)
                .setDescription(mDescription)
                .build();
        OneShareAPI.INSTANCE.share(action, s_curActivity);

    }

    /**
     * Same as ShareImgToWXM but targets ShareAction.WX.
     */
    public static void ShareImgToWX(String mImagePath, String mTitle, String mDescription)
    {
        ShareAction action = ShareAction.newAction(ImageBuilder.class, ShareAction.WX, mIOneShareCallback)
                .withImagePath(mImagePath)
                .setTitle(mTitle)
                .setDescription(mDescription)
                .build();
        OneShareAPI.INSTANCE.share(action, s_curActivity);
    }

    /**
     * Targets ShareAction.QQ and additionally attaches mUrl.
     */
    public static void ShareImgToQQ(String mImagePath, String mTitle, String mDescription, String mUrl)
    {
        ShareAction action = ShareAction.newAction(ImageBuilder.class, ShareAction.QQ, mIOneShareCallback)
                .withUrl(mUrl)
                .withImagePath(mImagePath)
                .setTitle(mTitle)
                .setDescription(mDescription)
                .build();
        OneShareAPI.INSTANCE.share(action, s_curActivity);

    }

    /**
     * Targets ShareAction.QQ_ZONE, which takes its images as a list, and also attaches mUrl.
     */
    public static void ShareImgToQZone(String mImagePath, String mTitle, String mDescription, String mUrl)
    {
        // Wraps the single path in a one-element list, because this target is built with
        // withImagePathArrayList.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(mImagePath);

        try{
            ShareAction action = ShareAction.newAction(ImageBuilder.class, ShareAction.QQ_ZONE, mIOneShareCallback)
                    .withImagePathArrayList(imageUrls)
                    .withUrl(mUrl)
                    .setTitle(mTitle)
                    .setDescription(mDescription)
                    .build();

            OneShareAPI.INSTANCE.share(action, s_curActivity);
        }catch (NullPointerException e){
            e.printStackTrace();
            if(mCallback != null){
                mCallback.onShareFailed(ShareAction.QQ_ZONE);
            }
        }
    }

    /**
     * Same as ShareImgToWX but targets ShareAction.SINA.
     */
    public static void ShareImgToWB(String mImagePath, String mTitle, String mDescription)
    {
        ShareAction action = ShareAction.newAction(ImageBuilder.class, ShareAction.SINA, mIOneShareCallback)
                .withImagePath(mImagePath)
                .setTitle(mTitle)
                .setDescription(mDescription)
                .build();
        OneShareAPI.INSTANCE.share(action, s_curActivity);
    }

    /**
     * Takes no callback. The result arrives through the login callback registered in InitSDK, so
     * InitSDK must run first.
     */
    public static void Login()
    {
        IOneSDKAPI api = OneSDKManagerAPI.INSTANCE.getOneSDKAPI();
        api.onesdkLogin();
        Log.d(ACTIVITYTAG, "onesdkLogin");
    }

    /**
     * The result arrives through the logout callback registered in InitSDK.
     */
    public static void Logout()
    {
        IOneSDKAPI api = OneSDKManagerAPI.INSTANCE.getOneSDKAPI();
        api.onesdkLogout();
        Log.d(ACTIVITYTAG, "onesdkLogout");
    }

    //======================= onesdk analytics===========================
    //==logEvent
    public static void LogEvent(String eventName, HashMap map) {
        // Passes the map straight to the analytics singleton, calling getInstance without a
        // context argument.
        OneSDKAnalyticsAPI.getInstance().logEvent(eventName, map);
    }

    /********************判断是否是刘海屏********************/
    public static boolean s_IsNotch = false;
    /**
     * Nothing in this class writes either notch field, so the getters return false and 0 unless
     * another writer assigns the public fields.
     */
    public static float s_notchSize = 0;

    public static boolean IsNotchScreen(){
        return s_IsNotch;
    }

    public static float getNotchScreenSize() {
        return s_notchSize;
    }


    /********************游戏重启方案*********************/
    public static void RestartGame(){
        // Builds the app's own launch intent from its package name, using s_curActivity.
        Intent intent = s_curActivity.getPackageManager()
                .getLaunchIntentForPackage(s_curActivity.getApplication().getPackageName());
        // FLAG_ONE_SHOT makes the pending intent usable once. FLAG_IMMUTABLE is the explicit
        // mutability flag that newer Android versions require.
        PendingIntent restartIntent = PendingIntent.getActivity(s_curActivity.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager)s_curActivity.getSystemService(Context.ALARM_SERVICE);
        // The alarm is held by the system, so it survives the process exit below and relaunches
        // the app about 1000 ms later in wall-clock time.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用

        // Terminates the process immediately; code after this call does not run.
        System.exit(0);
    }
    /********************游戏重启方案*********************/

}
