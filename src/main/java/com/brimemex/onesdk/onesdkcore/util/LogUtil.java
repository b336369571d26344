/*
 * Sends a debug message to the framework logger named by tag.
 */
package com.brimemex.onesdk.onesdkcore.util;

import com.brimemex.framework.base.log.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.getLog(tag).d(msg);
    }
}
