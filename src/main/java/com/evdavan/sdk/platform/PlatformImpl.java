/*
 * Brings the SDK up in two steps. First, init asks for storage permission and, if it is granted,
 * migrates legacy database data on a background task before reporting 0 to the listener; a refusal
 * reports -1. Next, initAppInfo requires that step to have succeeded. It saves app and channel
 * info, configures the pay manager and its callbacks, reads a user token from a VIEW intent, and
 * starts device tracking, the remote config load and the game list load. ConfigTask applies the
 * fetched config to float view flags, stored URLs, real-name settings and the user token, and
 * GameListTask stores the game list. Both tasks finish after initAppInfo returns.
 */
package com.evdavan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.evdavan.pay.PayFacade;
import com.evdavan.pay.PayInitializer;
import com.evdavan.pay.bean.PayConfig;
import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.AppConfig;
import com.evdavan.sdk.bean.RealNameConfig;
import com.evdavan.sdk.db.LegacyDbMigrator;
import com.evdavan.sdk.floatwindow.FloatServiceController;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.tracking.DeviceTracker;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.tortatix.dfga.sdk.AccessType;

import java.util.ArrayList;

public final class PlatformImpl implements GameApp {

    @Override
    public void init(final Context context, final EvdavanPlatform.OnInitListener initListener) {
        ResourceHelper.requestSdcardPermission(context, new ResourceHelper.PermissionListener() {
            @Override
            public void onPermissionResult(boolean succeeded) {
                if(succeeded) {
                    // The migration runs off the main thread; onPostExecute then runs back on the
                    // UI thread, where the listener is called.
                    AsyncTask task = new AsyncTask() {

                        @Override
                        protected Object doInBackground(Object[] objects) {
                            return LegacyDbMigrator.migrateLegacyData(context);
                        }

                        @Override
                        protected void onPostExecute(Object aBoolean) {
                            // The migration's Boolean result is not inspected, so init reports 0
                            // whenever permission was granted.
                            super.onPostExecute((Boolean)aBoolean);
                            // initAppInfo checks this flag, so calling initAppInfo before
                            // initFinished(0) arrives throws.
                            CorePlatform.getInstance().setLoggedIn(true);
                            initListener.initFinished(0);
                        }
                    };
                    task.execute();
                } else {
                    // With permission refused the flag stays false, and any later initAppInfo call
                    // throws.
                    CorePlatform.getInstance().setLoggedIn(false);
                    initListener.initFinished(-1);
                }
            }
        });
    }

    @Override
    public void initAppInfo(final Activity context, final int appId, final String appKey) {

        if (!CorePlatform.getInstance().isLoggedIn()) {
            throw new IllegalArgumentException("no Evdavan_SDK init!");
        }
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // A channel id of zero or less only shows a toast; execution continues and the value is
        // still saved.
        int channelId = CorePlatform.getInstance().resolveChannelId(context);
        if (channelId <= 0) {
            ToastUtil.showToast(context, ResourceHelper.getString(context, "init_toast"));// channelId is zero or negative
        }
        CorePlatform.getInstance().saveChannelInfo(context, channelId, appKey, appId);
        // appId and channelId are stored as strings on the shared KEFUINFO object, e.g. appId 1024
        // becomes "1024".
        FloatView.KEFUINFO.setAppId(appId + "");
        FloatView.KEFUINFO.setChannelId(channelId + "");


        //老虎支付SDK 初始化信息 start
        new PayInitializer();
        PayConfig payConfig = new PayConfig();
        payConfig.setAppId(appId);
        payConfig.setAppKey(appKey);
        payConfig.setChannelId(channelId);
        payConfig.setDebug(true);
        // The cast below requires the pay manager to be a PayFacade; any other type would throw
        // ClassCastException.
        CorePlatform.getInstance().getPayManager(context).setPayConfig(payConfig);

        ((PayFacade) CorePlatform.getInstance().getPayManager(context)).setCallback(new PayFacade.Callback() {
            @Override
            public void stopFloatService() {
                FloatServiceController.getInstance().stopFloatService2(context);
            }

            @Override
            public void hideLogin() {
                CorePlatform.getInstance().hideLogin(context);
            }

            @Override
            public void startAccountHome() {
                EvdavanPlatform.getInstance().startAccountHome(context);
            }
        });
        //老虎支付SDK 初始化信息 end

        if (context instanceof Activity) {
            // For a VIEW intent whose data URI carries uid=abc, the user token becomes "abc". A
            // missing URI or an empty uid leaves the token unchanged.
            Intent intent = context.getIntent();
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String token = uri.getQueryParameter("uid");
                    if (!TextUtils.isEmpty(token)) {
                        CorePlatform.getInstance().setUserToken(token);
                    }
                }
            }
        }

        DeviceTracker.getInstance().startTracking(context);
        CorePlatform.getInstance().clearWebUrlCache(context);
        // The config is fetched only when the network is available, whereas the game list task
        // below is always started.
        if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
            // On API 11 and up the task runs on the thread pool rather than AsyncTask's default
            // serial executor, so it does not queue behind other tasks.
            if (Build.VERSION.SDK_INT >= 11) {
                new ConfigTask(context.getApplicationContext(), context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new ConfigTask(context.getApplicationContext(), context).execute();
            }
        }
        // The 0 argument is not read by doInBackground.
        new GameListTask(context).execute(0);
        //统计老虎
        Analytics.getInstance().init(context, appId, channelId, "4.2.0", AccessType.MAIN_LAND);
        // The startSDK event is sent right after analytics is initialised with the same appId and
        // channelId.
        Analytics.getInstance().trackEvent(context, "startSDK", ResourceHelper.buildUidParams(context));
    }

    @Override
    public int getChannelId(Context context) {
        return CorePlatform.getInstance().resolveChannelId(context);
    }

    final class ConfigTask extends AsyncTask<Object, Integer, AppConfig> {

        /**
         * The activity context goes to calls that receive the host screen (setDebugMode,
         * saveRealNameConfig), while appContext serves the network call and stored URLs.
         */
        final Context activityContext;

        private Context appContext;

        public ConfigTask(Context appCon, Context activityCon) {
            this.activityContext = activityCon;
            this.appContext = appCon;
        }

        @Override
        protected AppConfig doInBackground(Object[] params) {
            ApiResult<AppConfig> res = new ApiClient(appContext).getConfig();
            // A null response or any non-zero code yields null, which onPostExecute ignores,
            // leaving earlier settings untouched.
            if (res != null && res.getCode() == 0) {
                return res.getData();
            }
            return null;
        }

        @Override
        protected void onPostExecute(AppConfig result) {
            super.onPostExecute(result);
            if (result != null) {
                // Only the value 1 enables a flag; any other value, such as 0 or 2, disables it.
                if (result.getKefuEnabled() == 1) {
                    FloatView.KEFUINFO.setEnabled(true);
                }else {
                    FloatView.KEFUINFO.setEnabled(false);
                }
                if (result.getCommunityEnabled() == 1) {
                    FloatView.ISENABLECOMMUNITY=true;
                } else {
                    FloatView.ISENABLECOMMUNITY=false;
                }
                // The server can only switch debug mode on here, never off.
                if (result.getDebugMode() == 1) {
                    EvdavanPlatform.getInstance().setDebugMode(activityContext, true);
                }
                ComponentHub.getInstance().saveServiceUrl(appContext, result.getServiceUrl());
                ComponentHub.getInstance().saveBackupUrl(appContext, result.getBackupUrl());
                ComponentHub.getInstance().saveForumUrl(appContext,result.getForumUrl());
                ComponentHub.getInstance().saveNoticeUrl(appContext,result.getNoticeUrl());
                // Real-name settings are saved only when tips are present; a type without tips is
                // dropped.
                if (result.getRealNameTips() != null) {
                    RealNameConfig config = new RealNameConfig(result.getRealNameType(), result.getRealNameTips());
                    LoginManager.getInstance().saveRealNameConfig(activityContext, config);
                }

                // This runs after any deep-link token set in initAppInfo, so a non-null server
                // token replaces it.
                if (null != result.getUserToken()) {
                    CorePlatform.getInstance().setUserToken(result.getUserToken());
                }
            }
        }
    }

    private final class GameListTask extends BaseHttpTask {

        private Context hostContext;

        public GameListTask(Context context) {
            super(context, null, false);
            this.hostContext = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiClient(hostContext).getGameList();
        }

        @Override
        protected void onSucceed(ApiResult result) {
            // Only code 0 with a non-null list is saved; otherwise the stored game list is left as
            // it was.
            if (result.getCode() == 0) {
                ArrayList games = (ArrayList) result.getData();
                if (games != null) {
                    ComponentHub.getInstance().saveGameList(hostContext, games);
                }
            }
        }
    }
}
