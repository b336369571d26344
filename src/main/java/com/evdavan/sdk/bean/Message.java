/*
 * Describes one chat message, both as an ORMLite row of the Message table and as a Parcelable that
 * can travel between Android components. Only fields annotated with DatabaseField are columns, and
 * messageId is the primary key. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order. equals and hashCode depend on messageId alone, so two copies of a
 * message with the same id count as one in sets and lists.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 私信消息: one row of a chat database. type 0 text, 2 image; state -1 sending, 1 sent.
 */
@DatabaseTable(tableName = "Message")
public class Message implements Parcelable {

    /**
     * Lets Android rebuild a Message from a Parcel, and arrays of them, through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Primary key, so storing a message whose id is already in the table targets that existing
     * row.
     */
    @DatabaseField(id = true)
    private long messageId;
    @DatabaseField
    private long sessionId;
    @DatabaseField
    private long userId;
    @DatabaseField
    private String nick;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private int messageType;
    @DatabaseField
    private int sendState;
    @DatabaseField
    private String content;
    @DatabaseField
    private long createTime;

    /**
     * Not a database column, and Gson skips transient fields, so it is lost when a Session turns
     * its last message into JSON. It is still written to and read from a Parcel.
     */
    private transient int progress;

    public Message() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: three longs, two strings, two
     * ints, a string, a long and an int. Changing one side without the other shifts every later
     * field.
     */
    public Message(Parcel source) {
        messageId = source.readLong();
        sessionId = source.readLong();
        userId = source.readLong();
        nick = source.readString();
        avatar = source.readString();
        messageType = source.readInt();
        sendState = source.readInt();
        content = source.readString();
        createTime = source.readLong();
        progress = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(messageId);
        dest.writeLong(sessionId);
        dest.writeLong(userId);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeInt(messageType);
        dest.writeInt(sendState);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeInt(progress);
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    /**
     * Another name for the message id; getId, setId, getMessageId and setMessageId all use the
     * same field.
     */
    public long getId() {
        return messageId;
    }

    public void setId(long id) {
        this.messageId = id;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * Same as setNick.
     */
    public void setNickName(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return messageType;
    }

    public void setType(int type) {
        this.messageType = type;
    }

    /**
     * getState and getStatus both return the send state, and their setters both write it.
     */
    public int getState() {
        return sendState;
    }

    public void setState(int state) {
        this.sendState = state;
    }

    public int getStatus() {
        return sendState;
    }

    public void setStatus(int status) {
        this.sendState = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * getTime and setTime read and write createTime.
     */
    public long getTime() {
        return createTime;
    }

    public void setTime(long time) {
        this.createTime = time;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only messageId, so the content, state and progress of the two messages may
        // differ.
        return o instanceof Message && ((Message) o).messageId == messageId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does: for id 2^32 + 5, the high
        // half 1 is XORed with the low half 5, giving 4. Equal ids therefore give equal hashes, as
        // equals requires.
        return (int) (messageId ^ (messageId >>> 32));
    }
}
