/*
 * Numbers the float window layouts as short constants, with horizontal as the default.
 */
package com.evdavan.sdk.bean;

/**
 * 悬浮窗样式: 1 horizontal menu, 2 vertical menu, 3 small.
 */
public class FloatViewType {

    public static final short HORIZONTAL = 1;
    public static final short VERTICAL = 2;
    public static final short SMALL = 3;

    /**
     * Always returns HORIZONTAL, which is 1.
     */
    public static short getDefaultFloatViewType() {
        return HORIZONTAL;
    }
}
