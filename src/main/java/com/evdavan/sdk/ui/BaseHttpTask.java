/*
 * Runs a request on an AsyncTask and sorts the resulting ApiResult into callbacks by its code.
 * Before running, it cancels itself when the network is unavailable and otherwise may show a
 * loading dialog whose cancel button stops the task. After the request, handleResponse dismisses
 * that dialog, shows toasts for some codes, logs out on an invalid-token code and calls onSucceed,
 * onFailed, onInvalidToken, onRetryRequired or onNullResponse. Subclasses supply doInBackground
 * and override the callbacks; start() runs the task.
 */
package com.evdavan.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;

public abstract class BaseHttpTask extends AsyncTask<Object, Void, Object> {

    public static final String LOG_TAG = BaseHttpTask.class.getSimpleName();

    private Context mContext;
    private String mMessage;
    private Dialog mLoadingDialog;
    private boolean mShowDialog;
    /**
     * Only consulted for code 12004 in handleResponse.
     */
    private boolean mNeedRetry = false;

    public BaseHttpTask(Context context, String msg, boolean needShowDialog, boolean needRetry) {
        this.mContext = context;
        this.mMessage = msg;
        this.mShowDialog = needShowDialog;
        this.mNeedRetry = needRetry;
    }
    
    /**
     * Defaults to showing the loading dialog and no retry.
     */
    public BaseHttpTask(Context context, String msg) {
        this(context, msg, true);
    }

    public BaseHttpTask(Context context, String msg, boolean needShowDialog) {
        this(context, msg, needShowDialog, false);
    }

    @Override
    protected void onPreExecute() {
        // A null context cancels the task.
        if (mContext == null) {
            this.cancel(true);
        }

        // isNetworkUnavailable cancels the task as a side effect, so with no network neither the
        // dialog nor, per AsyncTask's rules, onPostExecute follows.
        if (!isNetworkUnavailable()) {
            if (mShowDialog) {
                if (mLoadingDialog == null) {
                    // The dialog is built once; its cancel action dismisses it, cancels the task
                    // with interruption, then calls onCancelRequest.
                    mLoadingDialog = DialogUtil.createLoadingDialog(mContext,
                        mMessage,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLoadingDialog.dismiss();
                                BaseHttpTask.this.cancel(true);
                                onCancelRequest();
                            }
                        });
                }
                if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
            }
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void onPostExecute(Object result) {
        // doInBackground must return an ApiResult or null, or this cast throws.
        handleResponse((ApiResult<?>) result);
    }

    protected void onCancelRequest() {
    }

    /**
     * Returns true and cancels the task when NetworkUtil reports no network.
     */
    protected boolean isNetworkUnavailable() {
        boolean networkError = false;
        if (!NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
            this.cancel(true);
            networkError = true;
        }

        return networkError;
    }

    /**
     * 判断请求到的网络数据的正确性
     */
    @SuppressWarnings("rawtypes")
    protected void handleResponse(ApiResult<?> response) {
        // With a null context nothing happens, and the loading dialog is left as it is.
        if (mContext == null) {
            return;
        }

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // The dialog is closed before this check, so a null result still clears it before
        // onNullResponse.
        if (response == null) {
            onNullResponse();
            return;
        }

        // Example: code 0 calls onSucceed only; code 1 toasts the server message and calls
        // onFailed; an unlisted code such as 2 takes the default path, which does the same.
        switch (response.getCode()) {
            case 0:
                LogUtil.debug(LOG_TAG, "HttpResponseCode.SUCCEED");
                onSucceed(response);
                break;
            case -1:
                // 网络请求失败
                LogUtil.debug(LOG_TAG, "HttpResponseCode.NETWORK_ERROR");
                ToastUtil.showToast(mContext, ResourceHelper.getString(mContext, "lib_login_network_error"));
                onFailed(response);
                break;
            case 10004:
                // 网络请求返回10004的情况
                LogUtil.debug(LOG_TAG, "HttpResponseCode.INVALID_TOKEN");
                // The relogin toast is shown only if an account is current, but logout and
                // onInvalidToken run in every 10004 case; onFailed is not called.
                if (CorePlatform.getInstance().getCurrentAccount(mContext) != null) {
                    ToastUtil.showToast(mContext, ResourceHelper.getString(mContext, "lib_login_error_and_relogin"));
                }
                // 登录过期
                CorePlatform.getInstance().logout(mContext);
                onInvalidToken();
                break;
            case 10017:
                // Calls onFailed without any toast.
                LogUtil.debug(LOG_TAG, "HttpResponseCode.WEIBO_NOT_EXIT_OR_TOKEN_INVALID");
                onFailed(response);
                break;
            case 1:
                // 返回码为1时，提示返回的消息
                LogUtil.debug(LOG_TAG, "HttpResponseCode.FAILED");
                showResponseMessage(response);
                onFailed(response);
                break;
            case 12004:
                // With retry disabled, code 12004 triggers no callback and no toast.
                if (mNeedRetry) {
                    onRetryRequired();
                }
                break;
            default:
                LogUtil.debug(LOG_TAG, "HttpResponseCode.default");
                showResponseMessage(response);
                onFailed(response);
                break;
        }
    }

    /**
     * 当返回Token无效时调用
     */
    protected void onInvalidToken() {
    }

    protected void showResponseMessage(ApiResult<?> response) {
        // Null responses and empty messages are skipped.
        if (response != null && !TextUtils.isEmpty(response.getMessage())) {
            ToastUtil.showToast(mContext, "" + response.getMessage());
        }
    }

    /**
     * 当网络请求成功时调用
     */
    protected void onSucceed(ApiResult<?> response) {
    }

    /**
     * 与网络请求失败的其它情况调用
     */
    protected void onFailed(ApiResult<?> response) {
    }

    /**
     * 返回码为12004且需要重试时调用
     */
    protected void onRetryRequired() {
    }

    /**
     * 当网络请求数据缺失时调用
     */
    protected void onNullResponse() {
        // Subclasses that override this replace the default toast.
        ToastUtil.showToast(mContext, ResourceHelper.getString(mContext, "lib_login_account_error"));
    }

    @SuppressLint("NewApi")
    public final void start() {
        // From HONEYCOMB on, the thread pool executor lets several tasks run at once instead of
        // queuing on AsyncTask's default serial executor; no params are passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.executeOnExecutor(THREAD_POOL_EXECUTOR);
        } else {
            this.execute();
        }
    }
}
