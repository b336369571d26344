/*
 * Callbacks the float view forwards to its active state object.
 */
package com.evdavan.sdk.floatwindow;

/**
 * 浮标状态：按下拖动、抬起（是否为点击）和进入状态时的处理
 */
public interface FloatState {
    void onInit();

    void onDrag();

    void onUp(boolean isClick);
}
