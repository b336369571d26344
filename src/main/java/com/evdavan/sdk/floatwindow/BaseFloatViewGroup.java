/*
 * Places a view group in a WindowManager window and moves it by rewriting the x and y of shared
 * layout params, and plays a pulse animation on three icon views. Subclasses must set context,
 * windowManager, rootView, layoutParams and the three icons before these methods are used.
 * startIconAnimation builds three scale-and-fade sets of different lengths through
 * createIconAnimator. A shared counter notices when all three have ended, then cancels them and
 * hides the icons. In adsorb state the icons are first snapped to an offset that depends on the
 * edge the float view is stuck to, and snapped back when the longest set ends.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.evdavan.pay.storage.ScreenUtil;
import com.evdavan.sdk.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

abstract class BaseFloatViewGroup {

    protected Context context;
    protected WindowManager windowManager;

    protected ViewGroup rootView;

    protected WindowManager.LayoutParams layoutParams;

    protected int screenWidth;
    protected int screenHeight;

    protected AbstractFloatView floatView;
    protected List<AnimatorSet> animators = new ArrayList<AnimatorSet>();
    protected View firstIcon;
    protected View secondIcon;
    protected View thirdIcon;

    //记录动画执行次数，如果达到3次，动画结束
    private AtomicInteger animationCounter = new AtomicInteger();



    public BaseFloatViewGroup(final AbstractFloatView floatView) {
        this.floatView = floatView;
    }

    public void onReset() {

    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public boolean canDismiss() {
        return false;
    }

    /**
     * The position is stored in layoutParams even when rootView is null, so a later addToWindow
     * places the view there; only an existing view is updated in place.
     */
    protected final void moveTo(final int x, final int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        if (rootView != null) {
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    protected final void addToWindow() {
        windowManager.addView(rootView, layoutParams);
    }

    /**
     * Does nothing unless the view is attached. rootView is cleared afterwards, so a repeated call
     * is a no-op, moveTo only records coordinates, and a new rootView must be assigned before
     * addToWindow.
     */
    protected final void removeFromWindow() {
        if (rootView != null && rootView.getParent() != null) {
            windowManager.removeViewImmediate(rootView);
            rootView = null;
        }
    }

    /**
     * The Context must be an Activity or the cast throws ClassCastException; the sizes are
     * truncated to int, so 1080.6 becomes 1080.
     */
    public final void initScreenSize(Context context) {
        ScreenUtil.ScreenSize bounds = ScreenUtil.getScreenSize((Activity) context);
        screenWidth = (int) bounds.width;
        screenHeight = (int) bounds.height;
    }

    /**
     * Each icon gets its own set with peak alpha 0.9, 0.8 and 0.7 and length 2000, 1000 and 500
     * ms; all start together, so the third ends first at 500 ms and the first ends last at 2000
     * ms.
     */
    public void startIconAnimation(){
        animators.clear();
        AnimatorSet set1 = createIconAnimator(firstIcon, 0.9f, 2000);
        animators.add(set1);
        AnimatorSet set2 = createIconAnimator(secondIcon, 0.8f, 1000);
        animators.add(set2);
        AnimatorSet set3 = createIconAnimator(thirdIcon, 0.7f, 500);
        animators.add(set3);
        // The first icon's position is captured before any snap so the end listener can put all
        // three icons back there.
        final float x = firstIcon.getX();
        final float y = firstIcon.getY();

        firstIcon.setVisibility(View.VISIBLE);
        secondIcon.setVisibility(View.VISIBLE);
        thirdIcon.setVisibility(View.VISIBLE);

        if (FloatView.sCurrentState == AbstractFloatView.StateType.ADSORB_STATE) {
            AbstractFloatView.Location location = floatView.getAdsorbState().getLocation();
            float targetX = 0;
            float targetY = firstIcon.getY();
            // Half of 26 dp in pixels: at density 2.0 that is 52 / 2 = 26 px, so LEFT_TOP moves
            // the icons to (-26, -26) and RIGHT_EDGE to (26, 14). A location not in the switch
            // leaves x at 0 and y unchanged.
            int offset = DensityUtil.dipToPx(floatView.getFloatViewContext(), 26) / 2;
            switch (location) {
                case LEFT_BOTTOM: {
                    targetX = -offset;
                    targetY = offset;
                }

                break;
                case LEFT_EDGE: {
                    targetX = -offset;
                    targetY = 14;
                }

                break;
                case LEFT_TOP: {
                    targetX = -offset;
                    targetY = -offset;
                }
                break;
                case RIGHT_BOTTOM: {
                    targetX = offset;
                    targetY = offset;
                }
                break;
                case RIGHT_EDGE: {
                    targetX = offset;
                    targetY = 14;
                }
                break;
                case RIGHT_TOP: {
                    targetX = offset;
                    targetY = -offset;
                }
                break;
            }
            AnimatorSet moveSet = new AnimatorSet();
            ObjectAnimator animator1X = ObjectAnimator.ofFloat(firstIcon,"x", x, targetX);
            ObjectAnimator animator1Y = ObjectAnimator.ofFloat(firstIcon,"y", y, targetY);
            ObjectAnimator animator2X = ObjectAnimator.ofFloat(secondIcon,"x", x, targetX);
            ObjectAnimator animator2Y = ObjectAnimator.ofFloat(secondIcon,"y", y, targetY);
            ObjectAnimator animator3X = ObjectAnimator.ofFloat(thirdIcon,"x", x, targetX);
            ObjectAnimator animator3Y = ObjectAnimator.ofFloat(thirdIcon,"y", y, targetY);
            moveSet.playTogether(animator1X, animator2X, animator3X, animator1Y, animator2Y, animator3Y);
            // A one millisecond run makes the move an immediate jump rather than a visible slide.
            moveSet.setDuration(1);
            moveSet.start();
            // Attached to the 2000 ms set, the last of the three to end, so the icons return to
            // the captured spot after the pulse.
            set1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    firstIcon.setX(x);
                    firstIcon.setY(y);
                    secondIcon.setX(x);
                    secondIcon.setY(y);
                    thirdIcon.setX(x);
                    thirdIcon.setY(y);
                }
            });
        }
        for (AnimatorSet set : animators) {
            set.start();
        }
    }

    /**
     * The third argument is used as the length of each animator, not as a start delay. Scale grows
     * from 1.0 to 1.7 while alpha rises from 0 to the given peak and settles at 0.8.
     */
    protected final AnimatorSet createIconAnimator(View view, float alpha, int delay) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.7f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.7f);
        ObjectAnimator alphaAnimator  = ObjectAnimator.ofFloat(view, "alpha", 0.0F, alpha, 0.8f);
        applyDuration(scaleXAnimator, delay);
        applyDuration(scaleYAnimator, delay);
        applyDuration(alphaAnimator, delay);
        set.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
               animationCounter.incrementAndGet();
                // When the third set of a run ends the counter is reset for the next run, and
                // every set loses its listeners before cancel, since cancel would otherwise call
                // this end callback again.
                if(animationCounter.get() ==  3) {
                    animationCounter.set(0);
                    for (AnimatorSet animator : animators) {
                        animator.removeAllListeners();
                        animator.cancel();
                    }
                    animators.clear();

                    firstIcon.setVisibility(View.GONE);
                    secondIcon.setVisibility(View.GONE);
                    thirdIcon.setVisibility(View.GONE);
                }
                super.onAnimationEnd(animation);
            }
        });
        return set;
    }

    private static void applyDuration(ObjectAnimator animator, int duration) {
        animator.setDuration(duration);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Posts message 1 on this group's handler after 8 seconds; cancelAutoHide removes any such
     * pending message.
     */
    protected final void scheduleAutoHide() {
        handler.sendMessageDelayed(handler.obtainMessage(1), 8000);
    }

    public void cancelAutoHide() {
        handler.removeMessages(1);
    }

}
