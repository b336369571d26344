/*
 * Describes one message of a system session as a row of the SystemMessage table, keyed by
 * messageId. The row holds its session id, numeric type, creation time, title, content and an
 * unread flag.
 */
package com.evdavan.sdk.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 系统消息: one message of a system session (1 lebi, 2 reminder, 3 official).
 */
@DatabaseTable(tableName = "SystemMessage")
public class SystemMessage {

    /**
     * Primary key; getMessageId and getId both return it.
     */
    @DatabaseField(id = true)
    private long messageId;
    @DatabaseField
    private long sessionId;
    @DatabaseField
    private int type;
    @DatabaseField
    private long createTime;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    /**
     * A stored column; the only method shown that changes it is markUnread.
     */
    @DatabaseField
    private boolean unread;

    public SystemMessage() {
    }

    public long getMessageId() {
        return messageId;
    }

    public long getId() {
        return messageId;
    }

    /**
     * Links the message to its SystemSession row by that session's id.
     */
    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Sets the flag to true. Nothing here sets it back to false.
     */
    public void markUnread() {
        this.unread = true;
    }
}
