/*
 * Contract the game calls on OneSDK: a debug switch, init with three callbacks, login, logout,
 * pay, channel and app identity lookups, activity lifecycle forwarding, and key handling. In
 * OneSDKChannelBase, login, logout, pay and role reports answer through callbacks rather than
 * return values, mostly on the main thread.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;

/**
 * What the game calls on OneSDK. Every call is handed on to the channel.
 */
public interface IOneSDKAPI {

    void onesdkSetDebug(boolean debug);

    /**
     * In OneSDKChannelBase this must come before onesdkLogin and onesdkLogout, which answer
     * through the login and logout callbacks stored here.
     */
    void onesdkInit(int appId, String appKey, IOneSDKAPICallback.IInitCallback initCallback,
                    IOneSDKAPICallback.ILoginCallback loginCallback,
                    IOneSDKAPICallback.ILogoutCallback logoutCallback);

    void onesdkLogin();

    void onesdkLogout();

    void onesdkPay(OneSDKOrderParams orderParams, IOneSDKAPICallback.IPayCallback payCallback);

    int onesdkGetChannelId();

    String onesdkGetChannelName();

    String onesdkGetAppUUID();

    String onesdkGetBIName();

    /**
     * Every lifecycle method takes a completion callback; OneSDKChannelBase calls it once the
     * channel's part, if any, is done.
     */
    void onCreate(IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onStart(IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onResume(IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onRestart(IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onPause(IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onStop(IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onDestroy(IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onRelease(IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onAttachedToWindow(IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onDetachedFromWindow(IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onSaveInstanceState(Bundle outState, IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onConfigurationChanged(Configuration newConfig, IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback completeCallback);

    /**
     * The only lifecycle-style call that returns a value, and it takes an exit callback instead of
     * a completion callback; OneSDKChannelBase leaves it entirely to the channel.
     */
    boolean onKeyDown(int keyCode, KeyEvent event, IOneSDKAPICallback.IExitCallback exitCallback);
}
