/*
 * A share request: its content fields come from ShareContent and are built from a builder, and the
 * int constants name the target platform.
 */
package com.brimemex.oneshare.open;

import com.brimemex.oneshare.core.ShareContent;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;

import java.lang.reflect.InvocationTargetException;

/**
 * 分享实体类
 */

public class ShareAction extends ShareContent {

    /**
     * Platform ids passed to newAction; the WeChat handler maps WX to the session scene and
     * WX_MOMENT to the timeline.
     */
    public static final int WX = 0;             // 微信好友(微信会话)
    public static final int WX_MOMENT = 1;      // 微信朋友圈
    public static final int SINA = 2;           // 新浪微博
    public static final int QQ = 3;             // QQ好友
    public static final int QQ_ZONE = 4;        // QQ空间

    public ShareAction(AbstractOneShareBuilder builder) {
        super(builder);
    }

    /**
     * Creates the builder reflectively through its (int, IOneShareCallback) constructor, so every
     * builder subclass needs one; if it is missing or throws, the stack trace is printed and null
     * is returned.
     */
    public static <T extends AbstractOneShareBuilder> T newAction(final Class<T> clazz, final int platformId, final IOneShareCallback oneShareCallback) {
        T oneShareBuilder = null;
        try {
            oneShareBuilder = clazz.getDeclaredConstructor(int.class, IOneShareCallback.class).newInstance(platformId, oneShareCallback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return oneShareBuilder;
    }
}
