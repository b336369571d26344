package com.evdavan.sdk.bean;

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
        this.mine = true;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
