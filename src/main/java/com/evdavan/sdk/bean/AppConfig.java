/*
 * Carries the SDK settings the server returns at start: int switches, service, backup, forum and
 * notice addresses, real-name tips and type, and a user token. The class has no setters, so an
 * instance only exposes the values it was built with.
 */
package com.evdavan.sdk.bean;

/**
 * SDK 配置: the switches and addresses the server hands out at start.
 */
public class AppConfig {

    private int kefuEnabled;
    private int communityEnabled;
    /**
     * Kept as an int like the other switches rather than a boolean, so any number the server sends
     * is stored as is.
     */
    private int debugMode;
    private String serviceUrl;
    private String backupUrl;
    private String forumUrl;
    private String noticeUrl;
    private String realNameTips;
    private int realNameType;
    private String userToken;

    public int getKefuEnabled() {
        return kefuEnabled;
    }

    public int getCommunityEnabled() {
        return communityEnabled;
    }

    public int getDebugMode() {
        return debugMode;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public String getRealNameTips() {
        return realNameTips;
    }

    public int getRealNameType() {
        return realNameType;
    }

    public String getUserToken() {
        return userToken;
    }
}
