/*
 * Stand-in for the evdavan pay SDK's configuration bean (com.evdavan.pay.bean.PayConfig).
 */
package com.evdavan.pay.bean;

public class PayConfig {

    private int appId;
    private String appKey;
    private int channelId;
    private boolean debug;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
