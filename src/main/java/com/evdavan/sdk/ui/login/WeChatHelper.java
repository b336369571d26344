/*
 * Creates a WeChat Open SDK client for the given app id and registers the app with it. It also
 * keeps a handler that turns message codes into toasts. Intents that come back to the app go
 * through handleIntent to that same client, which passes results to the caller's event handler.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WeChatHelper {
    private IWXAPI api;
    private Context context;
    private Handler handler;
    /**
     * Static, so each new instance overwrites the app id for all instances.
     */
    private static String appId;

    public WeChatHelper(Context context, String appId) {
        this.context = context;
        WeChatHelper.appId = appId;
        api = WXAPIFactory.createWXAPI(this.context, WeChatHelper.appId, true);
        api.registerApp(WeChatHelper.appId);
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one. Code 1 shows the send-failed text, code 2 the
        // moments-not-supported text, and other codes do nothing.
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        ToastUtil.show(context, ResourceHelper.getString(context, "lib_forum_wechat_send_failed"));
                        break;
                    case 2:
                        ToastUtil.show(context, ResourceHelper.getString(context, "lib_forum_wechat_version_not_support_moments"));
                }
            }
        };
    }

    public final boolean handleIntent(Intent intent, IWXAPIEventHandler iwxapiEventHandler) {
        return api.handleIntent(intent, iwxapiEventHandler);
    }
}
