/*
 * Describes one forum theme as a Parcelable: id, title, author name, time and reply count. copy
 * and update move all five fields from one theme to another. The Parcel constructor and
 * writeToParcel keep one fixed field order.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 论坛帖子 (主题): time is in milliseconds.
 */
public class Theme implements Parcelable {

    /**
     * Lets Android rebuild a Theme, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
        public Theme createFromParcel(Parcel source) {
            return new Theme(source);
        }

        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };

    private int id;
    private String title;
    private String authorName;
    private long time;
    private int replyCount;

    public Theme() {
    }

    /**
     * Reads an int, two strings, a long and an int, the same order writeToParcel writes them.
     */
    public Theme(Parcel source) {
        id = source.readInt();
        title = source.readString();
        authorName = source.readString();
        time = source.readLong();
        replyCount = source.readInt();
    }

    /**
     * A copy of the given theme, or null for null.
     */
    public static Theme copy(Theme source) {
        // Returns null for a null source instead of an empty theme.
        if (source == null) {
            return null;
        }
        Theme theme = new Theme();
        // Reuses update, so copy and update cannot disagree on which fields are taken.
        theme.update(source);
        return theme;
    }

    /**
     * Takes every value of the given theme.
     */
    public void update(Theme source) {
        // A null source leaves this theme unchanged.
        if (source != null) {
            // Fields are assigned, not deep-copied, which is enough because they are primitives
            // and immutable Strings.
            id = source.id;
            title = source.title;
            authorName = source.authorName;
            time = source.time;
            replyCount = source.replyCount;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(authorName);
        dest.writeLong(time);
        dest.writeInt(replyCount);
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getReplyCount() {
        return replyCount;
    }
}
