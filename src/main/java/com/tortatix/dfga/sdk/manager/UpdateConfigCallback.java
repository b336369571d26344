/*
 * getLogConfig calls clearLog and then stopUploadLog for code -1, stopUploadLog for -2, and
 * updateConfig otherwise.
 */
package com.tortatix.dfga.sdk.manager;

import com.tortatix.dfga.sdk.bean.Config;

/** 服务器下发的上传配置 */
public interface UpdateConfigCallback {
    void clearLog();

    void stopUploadLog();

    void updateConfig(Config config);
}
