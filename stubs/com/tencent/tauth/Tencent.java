// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (SDK not on Maven Central): hands a
// share to the QQ app by intent when that app is installed, and turns the result intent QQ sends
// back into IUiListener calls; signs in the same way (a login answer is the JSON object QQ sends).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_APPBAR = 10102;
    public static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
    public static final String EXTRA_SCOPE = "scope";
    public static final int REQUEST_SHARE_TO_QQ = 10103;
    public static final int REQUEST_SHARE_TO_QZONE = 10104;
    public static final int ERROR_NOT_INSTALLED = -6;

    /** Extra of the share intent naming the app that shares. */
    public static final String EXTRA_APP_ID = "app_id";
    /** Extras of the result intent: "complete", "cancel" or "error", with code/message/response. */
    public static final String EXTRA_RESULT = "result";
    public static final String RESULT_COMPLETE = "complete";
    public static final String RESULT_ERROR = "error";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    public static final String EXTRA_RESPONSE = "response";

    private final String appId;
    private final Context context;
    private String accessToken;
    private String expiresIn;
    private String openId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (!isQqInstalled()) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "未安装QQ", "未安装QQ"));
            return ERROR_NOT_INSTALLED;
        }
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Hands a login result on to the listener; the response QQ sent becomes a JSONObject.
     * Results of other requests are not handled and give false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_APPBAR) {
            return false;
        }
        String result = data == null ? null : data.getStringExtra(EXTRA_RESULT);
        if (RESULT_COMPLETE.equals(result)) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(EXTRA_RESPONSE)));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "JSON解析错误", e.getMessage()));
            }
        } else {
            handleResultData(data, listener);
        }
        return true;
    }

    private boolean isQqInstalled() {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, Intent.ACTION_SEND, params, REQUEST_SHARE_TO_QQ, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, Intent.ACTION_SEND_MULTIPLE, params, REQUEST_SHARE_TO_QZONE, listener);
    }

    private void share(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "未安装QQ"));
            return;
        }
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE).setType("image/*");
        intent.putExtras(params);
        intent.putExtra(EXTRA_APP_ID, appId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * QQ closed without a result (no data) counts as cancelled.
     */
    public static void handleResultData(Intent data, IUiListener listener) {
        String result = data == null ? null : data.getStringExtra(EXTRA_RESULT);
        if (RESULT_COMPLETE.equals(result)) {
            listener.onComplete(data.getStringExtra(EXTRA_RESPONSE));
        } else if (RESULT_ERROR.equals(result)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1), data.getStringExtra(EXTRA_ERROR_MESSAGE)));
        } else {
            listener.onCancel();
        }
    }
}
