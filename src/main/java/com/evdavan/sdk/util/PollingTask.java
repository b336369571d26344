package com.evdavan.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onPoll on the main thread once every interval (60 s) from start() until stop().
 */
public abstract class PollingTask {

    private static final long INTERVAL = 60000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            onPoll();
            handler.postDelayed(this, INTERVAL);
        }
    };

    public abstract void onPoll();

    public void start() {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(runnable);
    }
}
