/*
 * Runs network requests as AsyncTasks and routes the outcome to listener callbacks. execute checks
 * connectivity: offline it reports onNoNetwork, online it starts a ResponseTask.
 * BaseTask.onPreExecute may cancel through onPreIntercept, then calls onStart and shows a loading
 * dialog when the request has a URL. doInBackground runs the request's NetworkAction, and
 * onPostExecute dismisses the dialog, dispatches on the ApiResult code and finishes with onEnd.
 * EmptyListener supplies no-op defaults to override.
 */
package com.evdavan.sdk.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;

public class NetworkManager {

	private static final String TAG = NetworkManager.class.getSimpleName();

	private static final NetworkManager INSTANCE = new NetworkManager();

	private NetworkManager() {}

	public static final NetworkManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Throws IllegalArgumentException for a null context or request. Offline requests start no
	 * task, so only onNoNetwork fires, not onStart or onEnd.
	 */
	public final void execute(Context context, NetworkRequest request, boolean showErrorToast) {
		if (context == null || request == null) {
			throw new IllegalArgumentException("params is null");
		}
		if (!NetworkUtil.getInstance(context).isConnected()) {
			if (request.getListener() != null) {
				request.getListener().onNoNetwork();
			}
		} else {
			ResponseTask responseTask = new ResponseTask(context, request,
					showErrorToast);
			responseTask.start();
		}
	}

	/**
	 * isShowError returns true, so failure messages can be toasted by default. onPreIntercept
	 * returns false, so tasks are not cancelled.
	 */
	public static class EmptyListener implements ResponseListener {

		@Override
		public boolean isShowError(ApiResult result) {
			return true;
		}

		@Override
		public boolean onPreIntercept() {
			return false;
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(ApiResult result) {}

		@Override
		public void onNoNetwork() {}

		@Override
		public void onFail(ApiResult result) {

		}

		@Override
		public void onStopLoading() {

		}

		@Override
		public void onEnd() {

		}

		@Override
		public void onNetworkError() {

		}

		@Override
		public void onTokenInvalid(ApiResult result) {

		}
	}

	public abstract class BaseTask extends AsyncTask<Object, Object, Object> {

		protected Context context;
		protected BaseRequest request;

		private Dialog loadingDialog;

		public BaseTask(Context context, BaseRequest request) {
			this.context = context;
			this.request = request;
		}

		@Override
		protected void onPreExecute() {
			// Cancelling here means AsyncTask calls onCancelled instead of onPostExecute, so no
			// result callback or onEnd reaches the listener.
			if (context == null || (request.getListener() != null
					&& request.getListener().onPreIntercept())) {
				cancel(true);
				return;
			}
			if (request.getListener() != null) {
				request.getListener().onStart();
			}
			// The request URL is passed to DialogUtil.createDialog; a request without a URL shows
			// no dialog. The dialog's click handler dismisses it, cancels the task and calls
			// onStopLoading.
			if (!TextUtils.isEmpty(request.getUrl())) {
				if (loadingDialog == null) {
					loadingDialog = DialogUtil.createDialog(context, request.getUrl(), new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							dismissDialog();
							cancel(true);
							if (request.getListener() != null) {
								request.getListener().onStopLoading();
							}
						}
					});
				}
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		}

		/**
		 * Dismisses only when the context is an Activity that is not finishing. Any other context
		 * just logs and leaves the dialog open.
		 */
		protected final void dismissDialog() {
			if (null != loadingDialog && loadingDialog.isShowing()) {
				if (context instanceof Activity) {
					if (! ((Activity) context).isFinishing()) {
						loadingDialog.dismiss();
					}
				} else {
					Log.e(TAG,
							"---------------Error! Dialog's mContext is not an Activity!----------------------");
				}
			}
		}

		protected final void showNetworkError() {
			ToastUtil.show(context, ResourceHelper.getString(context, "lib_login_network_error"));
			if (request.getListener() != null) {
				request.getListener().onNetworkError();
			}
		}

		public final void start() {
			if (Build.VERSION.SDK_INT >= 11) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				execute();
			}
		}
	}

	public final class ResponseTask extends BaseTask {

		private boolean showErrorToast;

		public ResponseTask(Context context, NetworkRequest request,
							 boolean showErrorToast) {
			super(context, request);
			this.showErrorToast = showErrorToast;
		}

		/**
		 * Runs the NetworkAction off the main thread. A missing executor or a null return yields
		 * null, which onPostExecute reports as a network error.
		 */
		@Override
		protected final Object doInBackground(Object... params) {
			Object result = null;
			if (request.getExecutor() != null) {
				NetworkAction action = (NetworkAction) request.getExecutor();
				result = action.onExecuteEvdavanNetworkInterface();
			}
			return result;
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (context == null) {
				return;
			}
			dismissDialog();

			// Dispatch by code. A null result or -1 shows a network-error toast and calls
			// onNetworkError, and 0 calls onSuccess. 10004 toasts a relogin notice when an account
			// exists, logs out, then calls onTokenInvalid. 1 and any other code go to
			// showErrorMessage and onFail. onEnd follows every non-null result.
			if (result == null) {
				showNetworkError();
			} else {
				ApiResult apiResult = (ApiResult) result;
				switch (apiResult.getCode()) {
					case -1:
						LogUtil.error(TAG, "HttpResponseCode.NETWORK_ERROR");
						showNetworkError();
						break;
					case 1:
						LogUtil.error(TAG, "HttpResponseCode.FAILED");
						showErrorMessage(apiResult);
						if (request.getListener() != null) {
							((ResponseListener) request.getListener()).onFail(apiResult);
						}
						break;
					case 10004:
						LogUtil.error(TAG, "HttpResponseCode.INVALID_TOKEN");
						if (CorePlatform.getInstance()
								.getCurrentAccount(context) != null) {
							ToastUtil.show(
									context,
									ResourceHelper.getString(context, "lib_login_error_and_relogin"));
						}
						CorePlatform.getInstance().logout(context);
						if (request.getListener() != null) {
							((ResponseListener) request.getListener()).onTokenInvalid(apiResult);
						}
						break;
					case 0:
						LogUtil.error(TAG, "HttpResponseCode.SUCCEED");
						if (request.getListener() != null) {
							((ResponseListener) request.getListener()).onSuccess(apiResult);
						}
						break;
					default:
						LogUtil.error(TAG, "HttpResponseCode.default");
						showErrorMessage(apiResult);
						if (request.getListener() != null) {
							((ResponseListener) request.getListener()).onFail(apiResult);
						}
						break;
				}
				if (request.getListener() != null) {
					request.getListener().onEnd();
				}
			}
		}

		/**
		 * Toasts the server message only if the listener is absent or its isShowError agrees, the
		 * message is non-empty, and the task was built with showErrorToast true.
		 */
		private void showErrorMessage(ApiResult<?> result) {
			if (request.getListener() == null
					|| ((ResponseListener) request.getListener()).isShowError(result)) {
				if (result != null && !TextUtils.isEmpty(result.getMessage())) {
					if (showErrorToast) {
						ToastUtil.show(context, "" + result.getMessage());
					}
				}
			}
		}
	}

	public interface BaseCallback {}

	/**
	 * Lifecycle callbacks: onStart and onPreIntercept run on onPreExecute, onNoNetwork on execute
	 * when offline.
	 */
	public interface RequestListener {
		void onStart();

		void onStopLoading();

		void onEnd();

		void onNetworkError();

		boolean onPreIntercept();

		void onNoNetwork();
	}

	public interface ResponseListener extends RequestListener {
		void onSuccess(ApiResult result);

		void onTokenInvalid(ApiResult result);

		void onFail(ApiResult result);

		boolean isShowError(ApiResult result);
	}

	/**
	 * Supplies the blocking call made in doInBackground; returning null is treated as a network
	 * error.
	 */
	public interface NetworkAction extends BaseCallback {
		ApiResult onExecuteEvdavanNetworkInterface();
	}
}
