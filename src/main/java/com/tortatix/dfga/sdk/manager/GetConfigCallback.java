/*
 * GetConfigCallback receives the tid of a task after getLogConfig has handled a config response,
 * whether that response parsed or not. It is not called when the request itself errors.
 */
package com.tortatix.dfga.sdk.manager;

public interface GetConfigCallback {
    void getConfigFinished(int tid);
}
