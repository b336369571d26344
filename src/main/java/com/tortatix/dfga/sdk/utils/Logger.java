/*
 * Wraps android.util.Log with a global on/off switch and a prefix naming the caller's file, line
 * and method. Every public method formats or passes its message to doLog with a level code. doLog
 * returns at once when logging is off, defaults the tag, and dispatches to Log.d, Log.e, Log.i or
 * Log.v.
 */
package com.tortatix.dfga.sdk.utils;

import android.util.Log;

import java.util.Locale;

@SuppressWarnings("ALL")
public class Logger {
  /**
   * Starts enabled, and setDebug(false) silences every method of this class process-wide.
   */
  private static boolean sShowLog = true;

  public static void setDebug(boolean on) {
    sShowLog = on;
  }

  public static void d(String fmt, Object... args) {
    String msg = String.format(Locale.getDefault(), fmt, args);
    doLog(Log.DEBUG, null, msg);
  }

  public static void d(String msg) {
    doLog(Log.DEBUG, null, msg);
  }

  /**
   * A call with exactly two strings binds here, as a tag and a message, and not to the format
   * overload. Format calls use String.format with the default locale.
   */
  public static void d(String tag, String msg) {
    doLog(Log.DEBUG, tag, msg);
  }

  public static void e(String fmt, Object... args) {
    String msg = String.format(Locale.getDefault(), fmt, args);
    doLog(2, null, msg);
  }

  public static void e(String msg) {
    doLog(2, null, msg);
  }

  public static void e(String tag, String msg) {
    doLog(2, tag, msg);
  }

  public static void i(String fmt, Object... args) {
    String msg = String.format(Locale.getDefault(), fmt, args);
    doLog(Log.INFO, null, msg);
  }

  public static void i(String msg) {
    doLog(Log.INFO, null, msg);
  }

  public static void i(String tag, String msg) {
    doLog(Log.INFO, tag, msg);
  }

  public static void v(String fmt, Object... args) {
    String msg = String.format(Locale.getDefault(), fmt, args);
    doLog(1, null, msg);
  }

  public static void v(String msg) {
    doLog(1, null, msg);
  }

  public static void v(String tag, String msg) {
    doLog(1, tag, msg);
  }

  // type: 1 = verbose, 2 = error, Log.DEBUG = debug, Log.INFO = info
  private static void doLog(int type, String tag, String msg) {
    if(sShowLog) {
      StackTraceElement[] traces = Thread.currentThread().getStackTrace();
      // Index 4 is taken as the frame of the code that called d, e, i or v, which relies on each
      // public method calling doLog directly. Adding a wrapper layer would report the wrong file
      // and line.
      String fileName = traces[4].getFileName();
      String method = traces[4].getMethodName();
      int lineNum = traces[4].getLineNumber();

      if (tag == null) {
        tag = "PERFECT_DFGA";
      }

      method = method.substring(0,1).toUpperCase() + method.substring(1);
      StringBuilder sb = new StringBuilder();
      sb.append("[(").append(fileName).append(":").append(lineNum)
              .append(")#").append(method).append("]");
      sb.append(msg);

      switch (type) {
        case Log.DEBUG:
          Log.d(tag, sb.toString());
          break;

        case 2:
          Log.e(tag, sb.toString());
          break;

        case Log.INFO:
          Log.i(tag, sb.toString());
          break;

        case 1:
          Log.v(tag, sb.toString());
          break;

        default:
          break;
      }
    }
  }
}
