/*
 * Stand-in for the NotchTools library's callback (notchtools.geek.com.notchtools.core.OnNotchCallBack).
 */
package notchtools.geek.com.notchtools.core;

public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
