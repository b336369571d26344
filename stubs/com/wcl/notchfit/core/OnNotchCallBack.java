/*
 * Stand-in for the NotchFit library's callback (com.wcl.notchfit.core.OnNotchCallBack).
 */
package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

public interface OnNotchCallBack {
    void onNotchReady(NotchProperty notchProperty);
}
