/*
 * TaskInfo groups tid, aid, channel id and task version for one task. getLogConfig puts its tid
 * and aid into the getconfig query and copies the same tid and aid into the Config it builds. The
 * no-argument constructor plus setters lets the object be filled one field at a time instead.
 */
package com.tortatix.dfga.sdk.bean;

public class TaskInfo {
    private int tid;
    private int aid;
    private int channelId;
    private String taskVersion;

    public TaskInfo() {
    }

    public TaskInfo(int tid, int aid, int channelId, String taskVersion) {
        this.tid = tid;
        this.aid = aid;
        this.channelId = channelId;
        this.taskVersion = taskVersion;
    }

    public int getTid() { return tid; }
    public void setTid(int tid) { this.tid = tid; }
    public int getAid() { return aid; }
    public void setAid(int aid) { this.aid = aid; }
    public int getChannelId() { return channelId; }
    public void setChannelId(int channelId) { this.channelId = channelId; }
    public String getTaskVersion() { return taskVersion; }
    public void setTaskVersion(String taskVersion) { this.taskVersion = taskVersion; }

    @Override
    public String toString() {
        // taskVersion is shown in quotes, so an empty version and a null one can be told apart in
        // logs.
        return "TaskInfo{tid=" + tid + ", aid=" + aid + ", channelId=" + channelId + ", taskVersion='" + taskVersion + "'}";
    }
}
