package com.evdavan.sdk.net;

import com.evdavan.sdk.net.NetworkManager.BaseCallback;
import com.evdavan.sdk.net.NetworkManager.RequestListener;

/**
 * What NetworkManager's tasks run: the executor doing the call, the listener receiving the result,
 * and the url, which BaseTask shows as the loading dialog's text when it is not empty.
 */
public class BaseRequest {

	private String url;

	private BaseCallback executor;

	private RequestListener listener;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public BaseCallback getExecutor() {
		return executor;
	}

	public void setExecutor(BaseCallback executor) {
		this.executor = executor;
	}

	public RequestListener getListener() {
		return listener;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}
}
