package com.welvaren.xutils.logging;

/**
 * 找出调用日志方法的代码位置
 */
public class CallerTrace {

    /**
     * Returns the first stack frame outside this class and the Logger2 classes that hand on to
     * {@link Logger2}.
     */
    public static StackTraceElement getCaller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (StackTraceElement element : trace) {
            String className = element.getClassName();
            if (!className.equals(CallerTrace.class.getName()) && !className.endsWith(".Logger2")) {
                return element;
            }
        }
        return trace[trace.length - 1];
    }
}
