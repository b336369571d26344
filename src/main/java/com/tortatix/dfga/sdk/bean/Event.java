/*
 * Event stores one upload event as a row of the ORMLite table "event". Every column is a plain
 * string except id. The database assigns id, and the Exclude mark keeps id out of the upload JSON.
 * DBManager saves, reads and deletes these rows through EventHelper, and NetService posts lists of
 * them under the "events" key.
 */
package com.tortatix.dfga.sdk.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tortatix.dfga.sdk.gson.Exclude;

/** 一条待上传的事件，按id升序上传 */
@DatabaseTable(tableName = "event")
public class Event {

    /**
     * Stays null on a new Event until ORMLite creates the row and fills in the generated key.
     * Because of Exclude, the server never sees it.
     */
    @Exclude
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String appId;
    @DatabaseField
    private String taskId;
    @DatabaseField
    private String taskVersion;
    @DatabaseField
    private String channel;
    @DatabaseField
    private String eventKey;
    @DatabaseField
    private String type;
    @DatabaseField
    private String timestamp;
    @DatabaseField
    private String sessionId;
    @DatabaseField
    private String token;
    @DatabaseField
    private String battery;
    @DatabaseField
    private String netw;
    /**
     * NetCheckBean is documented as the hint of net-check events, so that bean has to be turned
     * into a string before it is stored here.
     */
    @DatabaseField
    private String hint;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getTaskVersion() { return taskVersion; }
    public void setTaskVersion(String taskVersion) { this.taskVersion = taskVersion; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getEventKey() { return eventKey; }
    public void setEventKey(String eventKey) { this.eventKey = eventKey; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getBattery() { return battery; }
    public void setBattery(String battery) { this.battery = battery; }
    public String getNetw() { return netw; }
    public void setNetw(String netw) { this.netw = netw; }
    public String getHint() { return hint; }
    public void setHint(String hint) { this.hint = hint; }

    @Override
    public String toString() {
        // Prints only id through type. Timestamp, sessionId, token, battery, netw and hint never
        // appear in log output from this method.
        return "Event{" + "id=" + id + ", " + "appId=" + appId + ", " + "taskId=" + taskId + ", " + "taskVersion=" + taskVersion + ", " + "channel=" + channel + ", " + "eventKey=" + eventKey + ", " + "type=" + type + "}";
    }
}
