package com.welvaren.xutils.logging;

/**
 * 全局日志接口，设置到 {@link Logger2#logger} 后代替 android.util.Log
 */
public interface LogCallback {

    void log(String tag, String msg);

    void log(String tag, String msg, Throwable e);

    void log(String tag, Throwable e);
}
