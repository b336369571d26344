/*
 * GamePingCfgBean is the payload of gamePingSync's OpsResult. Its four fields are only read,
 * through getters, and are never set by code here.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

import com.google.gson.annotations.Expose;

/** ping的次数和合格线：丢包率(%)、平均及最大延迟(ms) */
public class GamePingCfgBean {
    @Expose
    private int times;
    @Expose
    private int droppedOut;
    @Expose
    private int avgDelay;
    @Expose
    private int maxDelay;

    public int getTimes() { return times; }
    public int getDroppedOut() { return droppedOut; }
    public int getAvgDelay() { return avgDelay; }
    public int getMaxDelay() { return maxDelay; }

    @Override
    public String toString() {
        return "GamePingCfgBean{times=" + times + ", droppedOut=" + droppedOut + ", avgDelay=" + avgDelay + ", maxDelay=" + maxDelay + "}";
    }
}
