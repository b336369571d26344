/*
 * Base state for network checks: a context, a main-looper Handler, and task, user, app and game
 * ids that this class declares but never sets.
 */
package com.tortatix.dfga.sdk.netcheck.check;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 网络检测的公共部分：检测在后台线程执行，结果回到主线程
 */
public abstract class AbstractNetController {

    /**
     * Static, so every instance of every subclass submits work to this one cached pool, which
     * creates threads as they are needed.
     */
    protected static Executor sExecutor = Executors.newCachedThreadPool();

    protected Context mContext;
    protected Handler mHandler;
    protected String mTaskId;
    protected String mUserId;
    protected String mAppId;
    protected String mGameId;

    public AbstractNetController(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }
}
