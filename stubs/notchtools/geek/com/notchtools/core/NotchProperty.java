/*
 * Stand-in for the NotchTools library's notch description (notchtools.geek.com.notchtools.core.NotchProperty).
 */
package notchtools.geek.com.notchtools.core;

public class NotchProperty {

    private final int marginTop;

    public NotchProperty(int marginTop) {
        this.marginTop = marginTop;
    }

    /** How far content must keep below the top edge: the cutout or the status bar, whichever is taller. */
    public int getMarginTop() {
        return marginTop;
    }
}
