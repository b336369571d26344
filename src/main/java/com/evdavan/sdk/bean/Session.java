/*
 * Describes one chat session, both as an ORMLite row of the Session table and as a Parcelable. The
 * last message is kept in two forms. The lastMessage column holds it as Gson JSON, and an
 * in-memory Message object is built from that JSON the first time getLastMessage is called.
 * setLastMessage updates both forms together, so the stored JSON matches the object.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 私信会话: one row of a chat database. sessionType 2 is a group session titled by its subject.
 */
@DatabaseTable(tableName = "Session")
public class Session implements Parcelable {

    /**
     * Lets Android rebuild a Session, and arrays of them, through the Parcel constructor.
     */
    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    /**
     * Primary key of the Session table.
     */
    @DatabaseField(id = true)
    private long sessionId;
    @DatabaseField
    private int sessionType;
    @DatabaseField
    private String subject;
    @DatabaseField
    private String toUserName;
    @DatabaseField
    private boolean top;
    @DatabaseField
    private long topTime;
    @DatabaseField
    private boolean hasNewMessage;
    /** The last message as Gson JSON, the form the database keeps it in. */
    @DatabaseField(columnName = "lastMessage")
    private String lastMessageJson;

    /**
     * Has no DatabaseField annotation, so ORMLite does not store it. A session read from the
     * database has it null until getLastMessage decodes lastMessageJson.
     */
    private Message lastMessage;

    public Session() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. The two booleans travel as ints, where
     * 1 means true and any other value means false. The nested Message is read with its own class
     * loader so its CREATOR can be found.
     */
    public Session(Parcel source) {
        sessionId = source.readLong();
        sessionType = source.readInt();
        subject = source.readString();
        toUserName = source.readString();
        // Parcel has no boolean read here, so the flag is stored as 1 or 0.
        top = source.readInt() == 1;
        topTime = source.readLong();
        hasNewMessage = source.readInt() == 1;
        lastMessageJson = source.readString();
        lastMessage = source.readParcelable(Message.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeInt(sessionType);
        dest.writeString(subject);
        dest.writeString(toUserName);
        dest.writeInt(top ? 1 : 0);
        dest.writeLong(topTime);
        dest.writeInt(hasNewMessage ? 1 : 0);
        dest.writeString(lastMessageJson);
        // Writes both the JSON and the object, so the receiver gets the decoded message without
        // parsing the JSON again.
        dest.writeParcelable(lastMessage, flags);
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public String getSubject() {
        return subject;
    }

    public String getToUserName() {
        return toUserName;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public Message getLastMessage() {
        // Decodes only when no object is cached and JSON is present, so the JSON is parsed at most
        // once per instance. If both are null, the result is null.
        if (lastMessage == null && lastMessageJson != null) {
            lastMessage = new Gson().fromJson(lastMessageJson, Message.class);
        }
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
        // Keeps the column in step with the object: null clears both. Because Gson skips transient
        // fields, the message's progress is not written into the JSON.
        this.lastMessageJson = lastMessage == null ? null : new Gson().toJson(lastMessage);
    }
}
