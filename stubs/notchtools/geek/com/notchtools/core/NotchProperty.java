/*
 * Stand-in for the NotchTools library's notch description.
 */
package notchtools.geek.com.notchtools.core;

public class NotchProperty {
    private final int marginTop;

    public NotchProperty(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginTop() {
        return marginTop;
    }
}
