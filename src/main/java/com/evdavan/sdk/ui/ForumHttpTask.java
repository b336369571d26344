/*
 * Runs a forum request on an AsyncTask and routes the resulting ApiResponse by its code. Before
 * running it cancels when the network is unavailable and otherwise may show a cancellable loading
 * dialog. Afterwards handleResponse dismisses the dialog, shows toasts, logs out on token codes,
 * and calls onSucceed, onFailed or onNullResponse. Subclasses supply doInBackground and override
 * these callbacks.
 */
package com.evdavan.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 论坛请求封装Task
 */
public abstract class ForumHttpTask extends AsyncTask<Object, Void, Object> {

	public static final String LOG_TAG = ForumHttpTask.class.getSimpleName();
	
	/**
	 * Protected, so subclasses can use the same context in their callbacks.
	 */
	protected Context mContext;
	private String mMessage;
	private Dialog mLoadingDialog;
	private boolean mShowDialog;

	public ForumHttpTask(Context context, String msg) {
	    // Defaults to showing the loading dialog.
	    this(context, msg, true);
	}

	public ForumHttpTask(Context context, String msg, boolean needShowDialog) {

		this.mContext = context;
		this.mMessage = msg;
		this.mShowDialog = needShowDialog;
	}

	@Override
	protected void onPreExecute() {

		// A null context cancels the task, and isNetworkUnavailable then also cancels it when
		// there is no network.
		if (mContext == null) {
			this.cancel(true);
		}

		if (!isNetworkUnavailable()) {
			if (mShowDialog) {
				if (mLoadingDialog == null) {
					mLoadingDialog = DialogUtil.createLoadingDialog(mContext, 
							mMessage, 
							new View.OnClickListener() {
		
								@Override
								public void onClick(View v) {
									mLoadingDialog.dismiss();
									ForumHttpTask.this.cancel(true);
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
	    // doInBackground must return an ApiResponse or null, or this cast throws.
	    handleResponse((ApiResponse<?>) result);
	}
	
	protected void onCancelRequest() {
		
	}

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
	protected void handleResponse(ApiResponse<?> response) {
		if (mContext == null) {
			return;
		}
		
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		
		// The dialog is already dismissed here, so a null result still clears it.
		if (response == null) {
			onNullResponse();
			return;
		}
		
		// Example: code 0 calls onSucceed; code -1 toasts the network error and calls onFailed;
		// code 10003 is not listed and takes the default path.
		switch (response.getCode()) {
			
		case 0:
			LogUtil.debug(LOG_TAG, "ForumHttpResponseCode.SUCCESS");
			onSucceed(response);
			break;
			
		case -1:
			LogUtil.debug(LOG_TAG, "ForumHttpResponseCode.FAIL");
			ToastUtil.showToast(mContext, ResourceHelper.getString(mContext, "lib_login_network_error"));
			onFailed(response);
			break;
			
		// Both codes are handled alike: a relogin toast only when an account is current, then
		// logout.
		case 10004:
		case 124:
			LogUtil.debug(LOG_TAG, "ForumHttpResponseCode.TOKEN_ERROR");
	        if (CorePlatform.getInstance().getCurrentAccount(mContext) != null) {
	            ToastUtil.showToast(mContext, ResourceHelper.getString(mContext, "lib_login_error_and_relogin"));
	        }
	        // No callback follows, so subclasses get neither onSucceed nor onFailed for these
	        // codes.
	        CorePlatform.getInstance().logout(mContext);
			break;
			
		case 10001:
		case 10002:
		case 10005:
		    // The message comes from a local code-to-string map; an empty result skips the toast
		    // but onFailed still runs.
		    String msg = getForumHttpResponseErrorMsg(mContext, response.getCode());
		    if (!TextUtils.isEmpty(msg)) {
		        ToastUtil.showToast(mContext, msg);
		    }
			onFailed(response);
			break;
			
		default:
			LogUtil.debug(LOG_TAG, "ForumHttpResponseCode.default");
			// The server message is shown only when an account is current and the message, fetched
			// with the context, is non-empty.
			if (CorePlatform.getInstance().getCurrentAccount(mContext) != null && response != null && !TextUtils.isEmpty(response.getMessage(mContext))) {
				ToastUtil.showToast(mContext, "" + response.getMessage(mContext));
			}
			onFailed(response);
			break;
		}
	}
	
	/**
	 * 根据错误码取得提示文字
	 */
	private static String getForumHttpResponseErrorMsg (Context context, int errorCode) {
	    // Maps a code to a localized string by resource name; any other code returns null.
	    String errorMsg = null;
	    
        switch (errorCode) {
            case 10001:
                errorMsg = ResourceHelper.getString(context, "lib_appid_not_exist");
                break;
            case 10002:
                errorMsg = ResourceHelper.getString(context, "lib_userid_not_exist");
                break;
            case 10003:
                errorMsg = ResourceHelper.getString(context, "lib_connect_timeout");
                break;
            case 10004:
                errorMsg = ResourceHelper.getString(context, "lib_login_error_and_relogin");
                break;
            case 10005:
                errorMsg = ResourceHelper.getString(context, "lib_sign_invalid");
                break;
            default:
                break;
        }
        return errorMsg;
	}
	
	/**
	 * 网络请求成功时调用
	 */
	@SuppressWarnings("rawtypes")
	protected void onSucceed(ApiResponse<?> response) {
		
	}

	/**
	 * 网络请求失败时调用
	 */
	@SuppressWarnings("rawtypes")
	protected void onFailed(ApiResponse<?> response) {
		
	}
	
	/**
	 * 网络请求数据缺失时调用
	 */
	protected void onNullResponse() {
	    // Subclasses that override this replace the default toast.
	    ToastUtil.showToast(mContext, ResourceHelper.getString(mContext, "lib_login_account_error"));
	}
}
