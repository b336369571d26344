/*
 * Wraps android.util.Log behind one static debug switch that is off by default. debug, info and
 * their aliases print only after setDebug(true), while warn and error always print. Every message
 * passes through String.valueOf, so a null message prints as the word null.
 */
package com.evdavan.sdk.util;

import android.util.Log;

/**
 * SDK 日志: debug/info output only in debug mode; warnings and errors always.
 */
public final class LogUtil {

    /**
     * Shared by every caller in the process.
     */
    private static boolean debug = false;

    private LogUtil() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
