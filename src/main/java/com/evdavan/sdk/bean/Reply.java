/*
 * Describes one reply in a theme: author, content, label, praise count, picture addresses, post
 * time, and a flag for replies the current user sent. Most fields are read-only; only the label
 * and the mine flag can be changed.
 */
package com.evdavan.sdk.bean;

import java.util.List;

/**
 * 帖子回复
 */
public class Reply {

    private int id;
    private long authorId;
    private String authorName;
    private String content;
    private String label;
    private boolean mine;
    private long time;
    private int praiseCount;
    private List<String> images;

    public int getId() {
        return id;
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    /** Marks a reply the current user just sent. */
    public void markAsMine() {
        // Can only set the flag, never clear it.
        this.mine = true;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }

    public boolean isMine() {
        return mine;
    }

    /** Milliseconds. */
    public long getTime() {
        return time;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    /** The addresses of the reply's pictures. */
    public List<String> getImages() {
        // Returns the stored list itself, which may be null if no pictures were supplied.
        return images;
    }
}
