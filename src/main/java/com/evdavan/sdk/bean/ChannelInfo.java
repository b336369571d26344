/*
 * Describes one distribution channel by numeric id, name and numeric type, with a setter for each
 * field.
 */
package com.evdavan.sdk.bean;

/**
 * 渠道信息
 */
public class ChannelInfo {

    private int channelId;
    private String channelName;
    private int channelType;

    /**
     * Without a no-argument constructor and setters, an instance could not be filled field by
     * field.
     */
    public ChannelInfo() {
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }
}
