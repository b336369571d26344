/*
 * Describes one system-message session as a row of the SystemSession table. The row holds a
 * new-message flag and a foreign reference to the last SystemMessage. A list of messages is held
 * beside it in memory only.
 */
package com.evdavan.sdk.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 系统消息会话: its session id is the system message type (1 lebi, 2 reminder, 3 official).
 */
@DatabaseTable(tableName = "SystemSession")
public class SystemSession {

    @DatabaseField(id = true)
    private long sessionId;
    @DatabaseField
    private boolean hasNewMessage;
    /**
     * As a foreign field, the row stores only the message's id. foreignAutoRefresh makes ORMLite
     * load the full SystemMessage row when the session is read, so the title and content are
     * filled in.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private SystemMessage lastMessage;

    /**
     * Not a column, so it is null on a session just read from the database until something sets
     * it. No setter for it is shown.
     */
    private List<SystemMessage> sysMessageList;

    public SystemSession() {
    }

    public long getSessionId() {
        return sessionId;
    }

    public List<SystemMessage> getSysMessageList() {
        return sysMessageList;
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public SystemMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(SystemMessage lastMessage) {
        this.lastMessage = lastMessage;
    }
}
