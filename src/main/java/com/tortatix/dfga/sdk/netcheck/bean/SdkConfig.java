/*
 * Gson-read config with a check URL and an SDK name, each exposed only through a getter; toString
 * prints both.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

import com.google.gson.annotations.Expose;

public class SdkConfig {
    @Expose
    private String checkUrl;
    @Expose
    private String sdkName;

    public String getCheckUrl() { return checkUrl; }
    public String getSdkName() { return sdkName; }

    @Override
    public String toString() {
        return "SdkConfig{checkUrl='" + checkUrl + "', sdkName='" + sdkName + "'}";
    }
}
