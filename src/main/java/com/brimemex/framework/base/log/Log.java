package com.brimemex.framework.base.log;

/**
 * The framework's tagged logger; debug lines are written only while debug is on.
 */
public class Log {

    private static boolean sDebug = false;

    private final String mTag;

    private Log(String tag) {
        mTag = tag;
    }

    public static Log getLog(String tag) {
        return new Log(tag);
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public void d(String msg) {
        if (sDebug) {
            android.util.Log.d(mTag, msg);
        }
    }
}
