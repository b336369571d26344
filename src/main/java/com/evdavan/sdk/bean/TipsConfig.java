package com.evdavan.sdk.bean;

import java.util.List;

/**
 * 悬浮窗提示配置: how long each tip shows and hides, for which user, and the tips.
 */
public class TipsConfig {

    private long showSeconds;
    private long hideSeconds;
    private long userId;
    private List<MessageBean> tips;

    public long getShowSeconds() {
        return showSeconds;
    }

    public long getHideSeconds() {
        return hideSeconds;
    }

    public long getUserId() {
        return userId;
    }

    public List<MessageBean> getTips() {
        return tips;
    }
}
