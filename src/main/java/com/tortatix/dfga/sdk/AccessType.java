/*
 * initAppInfo passes the value to both DownloadParams and DeviceInfoManager.
 */
package com.tortatix.dfga.sdk;

/**
 * 数据接入方：决定上传地址和设备信息中的广告id
 */
public enum AccessType {
    MAIN_LAND,
    EAST_ASIA
}
