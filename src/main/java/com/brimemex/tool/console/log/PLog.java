/*
 * Writes console diagnostics to logcat under the tag PLog; a null message is logged as "null".
 */
package com.brimemex.tool.console.log;

import android.util.Log;

/**
 * The console's own logcat output.
 */
public class PLog {
    private static final String TAG = "PLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
