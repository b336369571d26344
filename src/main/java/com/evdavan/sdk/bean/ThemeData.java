/*
 * Holds one page of a theme's detail: the theme, its section id and name, the main reply, the
 * page's replies, quoted replies, the page count, and collected and last-page flags. Only the
 * reply list can be replaced after creation.
 */
package com.evdavan.sdk.bean;

import java.util.List;

/**
 * 帖子详情: the theme, its section, one page of replies and the replies quoted by them.
 */
public class ThemeData {

    private Theme theme;
    private int sectionId;
    private String sectionName;
    private Reply mainReply;
    private List<Reply> replies;
    private List<Reply> otherReplies;
    private int pageCount;
    private boolean collected;
    private boolean lastPage;

    public Theme getTheme() {
        return theme;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public Reply getMainReply() {
        return mainReply;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    /**
     * Replaces the whole list rather than adding to it.
     */
    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    public List<Reply> getOtherReplies() {
        return otherReplies;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isCollected() {
        return collected;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
