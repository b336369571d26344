/*
 * A fluent Builder collects the url, executor and listener, and build copies them into a new
 * NetworkRequest through the BaseRequest setters.
 */
package com.evdavan.sdk.net;

import com.evdavan.sdk.net.NetworkManager.NetworkAction;
import com.evdavan.sdk.net.NetworkManager.ResponseListener;

public final class NetworkRequest extends BaseRequest {

	public static final class Builder {
		private String url;

		private NetworkAction executor;

		private ResponseListener listener;

		public final Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public final Builder setExecutor(NetworkAction executor) {
			this.executor = executor;
			return this;
		}

		public final Builder setListener(ResponseListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Unset fields pass through as null; NetworkManager skips a null listener and reports a
		 * null executor as a network error.
		 */
		public final NetworkRequest build() {
			NetworkRequest request = new NetworkRequest();
			request.setUrl(url);
			request.setExecutor(executor);
			request.setListener(listener);
			return request;
		}
	}
}
