/*
 * UpdateCheckResult fields are set only by the constructor. There are no setters or getters.
 */
package com.tortatix.dfga.sdk.bean;

/** 更新检测中一个下载地址的结果 */
public class UpdateCheckResult {
    private String url;
    private String ip;
    private String md5;

    public UpdateCheckResult(String url, String ip, String md5) {
        this.url = url;
        this.ip = ip;
        this.md5 = md5;
    }
}
