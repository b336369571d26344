/*
 * Static logger with one process-wide debug switch: error and e always go to the logError method
 * of another Logger2 class, while warn, info, debug, log and verbose write to Android Log under
 * the "activitysdk" tag only after setDebug(true).
 */
package com.tortatix.activity.util;

import android.util.Log;

/**
 * 活动SDK日志：错误日志总是输出（交给 {@link com.welvaren.xutils.logging.Logger2}），
 * 其它级别只在 debug 时输出
 */
public class Logger2 {

  private static final String TAG = "activitysdk";
  /**
   * Starts false, so the non-error levels print nothing until setDebug(true); one value is shared
   * by all callers.
   */
  private static boolean debug = false;

  public static void setDebug(boolean isDebug) {
    debug = isDebug;
  }

  public static void e(String msg) {
    error(msg);
  }

  public static void error(String msg) {
    com.welvaren.xutils.logging.Logger2.logError(msg);
  }

  public static void warn(String msg) {
    if (debug) {
      Log.w(TAG, msg);
    }
  }

  public static void info(String msg) {
    if (debug) {
      Log.i(TAG, msg);
    }
  }

  public static void log(String msg) {
    debug(msg);
  }

  public static void debug(String msg) {
    if (debug) {
      Log.d(TAG, msg);
    }
  }

  public static void verbose(String msg) {
    if (debug) {
      Log.v(TAG, msg);
    }
  }
}
