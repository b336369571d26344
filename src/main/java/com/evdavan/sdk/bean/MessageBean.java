/*
 * Describes one tip the float window shows, with a numeric type, an order, a dismissed flag, an
 * icon address, a title and content. The fields have no setters.
 */
package com.evdavan.sdk.bean;

/**
 * 悬浮窗提示: one tip the float window shows (type 6, 8 game, 11 ...), in the given order.
 */
public class MessageBean {

    private long id;
    private int type;
    private int order;
    private boolean dismissed;
    private String iconUrl;
    private String title;
    private String content;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the same type field as getType.
     */
    public int getCategory() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Leaves iconUrl and content out, so log lines stay short.
        return "MessageBean [id=" + id + ", type=" + type + ", order=" + order
                + ", dismissed=" + dismissed + ", title=" + title + "]";
    }
}
