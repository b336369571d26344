/*
 * Static logging helpers that tag each message with the calling class, method and line, then send
 * it to the global LogCallback when one is set, or to android.util.Log otherwise. Each helper
 * first checks its own level flag and logs nothing when that flag is false.
 */
package com.welvaren.xutils.logging;

import android.text.TextUtils;
import android.util.Log;

public class Logger2 {
    // 全局logger接口
    public static LogCallback logger;
    // tag 前缀
    public static String tagPrefix = "";

    public static boolean infoEnabled = true;
    public static boolean errorEnabled = true;
    public static boolean verboseEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean traceEnabled = true;
    private static String buildTag(StackTraceElement noteCaller){
        String className = noteCaller.getClassName();
        // Keeps the text after the last dot; a name without a dot makes lastIndexOf return -1, so
        // the whole name is kept.
        String shortClassName = className.substring(className.lastIndexOf(".")+1);
        String methodName= noteCaller.getMethodName();
        int lineNumber= noteCaller.getLineNumber();
        String tlMsg= String.format("%s.%s(L:%d)",shortClassName,methodName,lineNumber);
        // tag 前缀
        return TextUtils.isEmpty(tagPrefix)? tlMsg : tagPrefix + ":" + tlMsg;
    }
    /**
     * error 日志
     * @param msg
     */
    public static void logError(String msg){
        if(errorEnabled){
            StackTraceElement caller= CallerTrace.getCaller();
            String tag = buildTag(caller);
            // A set logger receives the message instead of Log, not in addition to it.
            if(logger!= null){
                logger.log(tag, msg);
            } else {
                Log.e(tag, msg);
            }
        }
    }
    /**
     * error 日志
     * @param msg
     * @param e
     */
    public static void logErrorWithException(String msg, Throwable e){
        if(errorEnabled){
            StackTraceElement caller= CallerTrace.getCaller();
            String tag = buildTag(caller);
            if(logger!= null){
                logger.log(tag, msg, e);
            } else {
                Log.e(tag, msg, e);
            }
        }
    }
    /**
     * warn 日志
     * @param e
     */
    public static void logWarning(Throwable e){
        if(warnEnabled){
            StackTraceElement caller= CallerTrace.getCaller();
            String tag = buildTag(caller);
            if(logger!= null){
                logger.log(tag, e);
            } else {
                Log.w(tag, e);
            }
        }
    }
}
