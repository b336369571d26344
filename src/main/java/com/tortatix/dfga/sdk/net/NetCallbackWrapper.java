/*
 * Subclasses implement only onResponse. Empty or unparsed replies can arrive there as null, while
 * transport errors go to this logging onError.
 */
package com.tortatix.dfga.sdk.net;

import com.tortatix.dfga.sdk.utils.Logger;

/**
 * NetService的异步回调：失败时onResponse收到null，onError只记日志
 */
public abstract class NetCallbackWrapper<T> implements NetCallback<T> {

    @Override
    public void onError(Exception e) {
        Logger.e("DfgaSDK request error: " + e);
    }
}
