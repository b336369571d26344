/*
 * NetCallback is a generic success-or-error callback. NetService adapts its raw string responses
 * into typed results.
 */
package com.tortatix.dfga.sdk.net;

public interface NetCallback<T> {
    void onResponse(T response);

    void onError(Exception e);
}
