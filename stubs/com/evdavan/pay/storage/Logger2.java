/*
 * Stand-in for the evdavan pay SDK's logger (com.evdavan.pay.storage.Logger2): writes to
 * android.util.Log.
 */
package com.evdavan.pay.storage;

import android.util.Log;

public class Logger2 {

    private static final String TAG = "EvdavanPay";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
