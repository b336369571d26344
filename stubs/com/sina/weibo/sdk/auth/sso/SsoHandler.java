// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 4.x, no longer published): sign-in through
// the Weibo app. Without the app it answers "not installed"; with it, it hands the app key, redirect
// URL and scope to the app by intent, and turns the result the app sends back into WbAuthListener calls.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    public static final String ACTION_AUTHORIZE = "com.sina.weibo.action.AUTHORIZE";
    /** Extras of the authorize intent. */
    public static final String EXTRA_APP_KEY = "appKey";
    public static final String EXTRA_REDIRECT_URI = "redirectUri";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_PACKAGE_NAME = "packagename";
    /** Extras of the result intent. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String ERROR_NOT_INSTALLED = "not_installed";

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        if (!WbSdk.isWbInstall(activity)) {
            listener.onFailure(new WbConnectErrorMessage(ERROR_NOT_INSTALLED, "未安装微博"));
            return;
        }
        Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(WbSdk.WEIBO_PACKAGE);
        intent.putExtra(EXTRA_APP_KEY, info.getAppKey());
        intent.putExtra(EXTRA_REDIRECT_URI, info.getRedirectUrl());
        intent.putExtra(EXTRA_SCOPE, info.getScope());
        intent.putExtra(EXTRA_PACKAGE_NAME, activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    /**
     * Results of other requests are not this handler's and are ignored.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.cancel();
        } else if (!TextUtils.isEmpty(data.getStringExtra(EXTRA_ACCESS_TOKEN))) {
            listener.onSuccess(new Oauth2AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN),
                    data.getStringExtra(EXTRA_EXPIRES_IN)));
        } else {
            listener.onFailure(new WbConnectErrorMessage(data.getStringExtra(EXTRA_ERROR_CODE),
                    data.getStringExtra(EXTRA_ERROR)));
        }
    }
}
