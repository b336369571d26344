/*
 * Handles the float view while it sits snapped to a screen edge. Entering the state turns clicks
 * and touches back on and records ADSORB_STATE in the shared static sCurrentState. A drag hands
 * control to the fold-menu state, and a click hands it to the unfold-menu state and spreads the
 * menu. The state also owns six clippers that each cut half of the icon bitmap for one edge
 * position, and each clip stores that position in location, so getLocation reports the last
 * clipper used.
 */
package com.evdavan.sdk.floatwindow;

import android.graphics.Bitmap;
import android.os.Handler;

import com.evdavan.sdk.util.DensityUtil;

/**
 * 吸附状态
 * 
 */
public final class AdsorbState implements FloatState {

    /**
     * Set only as a side effect of a clipper's clip call, so it stays null until the first clip.
     */
    private AbstractFloatView.Location location;
    private AbstractFloatView floatView;
    /**
     * Taken once from the float view at construction; UnfoldMenuState gets its handler the same
     * way and queues its fold timer on it as what 0.
     */
    private Handler handler;

    /**
     * One instance of each clipper is made in the constructor and reused for every clip; this one
     * is a LeftTopClipper.
     */
    private BitmapClipper defaultClipper;
    private BitmapClipper leftBottomClipper;
    private BitmapClipper leftEdgeClipper;
    private BitmapClipper rightTopClipper;
    private BitmapClipper rightBottomClipper;
    private BitmapClipper rightEdgeClipper;

    public final BitmapClipper getDefaultClipper() {
        return defaultClipper;
    }

    public final BitmapClipper getLeftBottomClipper() {
        return leftBottomClipper;
    }

    public final BitmapClipper getLeftEdgeClipper() {
        return leftEdgeClipper;
    }

    public final BitmapClipper getRightTopClipper() {
        return rightTopClipper;
    }

    public final BitmapClipper getRightBottomClipper() {
        return rightBottomClipper;
    }

    public final BitmapClipper getRightEdgeClipper() {
        return rightEdgeClipper;
    }

    AdsorbState(AbstractFloatView floatView) {
        this.floatView = floatView;
        this.handler = this.floatView.getHandler();
        defaultClipper = new LeftTopClipper();
        leftBottomClipper = new LeftBottomClipper();
        leftEdgeClipper = new LeftEdgeClipper();
        rightTopClipper = new RightTopClipper();
        rightBottomClipper = new RightBottomClipper();
        rightEdgeClipper = new RightEdgeClipper();
    }

    public final AbstractFloatView.Location getLocation() {
        return location;
    }

    @Override
    public final void onInit() {
        // onUp's click path turns touch off, so entering this state turns it back on.
        floatView.setCanClick(true);
        floatView.setCanTouch(true);
        AbstractFloatView.sCurrentState = AbstractFloatView.StateType.ADSORB_STATE;
    }

    @Override
    public final void onDrag() {
        if (floatView.getFloatViewGroup().canDismiss()) {
            floatView.getFloatViewGroup();
        }
        handler.removeMessages(2);
        floatView.setState(floatView.getActiveFoldMenuState());
    }

    @Override
    public final void onUp(boolean isClick) {
        if (floatView.getFloatViewGroup().canDismiss()) {
            floatView.getFloatViewGroup();
        }
        // Cancels pending what 1 and what 0 messages; what 0 is the code UnfoldMenuState uses for
        // its delayed fold task.
        handler.removeMessages(1);
        handler.removeMessages(0);
        // Only a click opens the menu; a release that is not a click changes nothing beyond the
        // cancelled messages.
        if (isClick) {
            floatView.setState(floatView.getActiveUnfoldMenuState());
            // Touch stays off while the menu is open; UnfoldMenuState's fold task turns it back
            // on.
            floatView.setCanTouch(false);
            floatView.spread();
        }
    }

    // 裁剪的图标为左上角
    public final class LeftTopClipper implements BitmapClipper {
        @Override
        public final Bitmap clip(Bitmap originBitmap) {
            AdsorbState.this.location = AbstractFloatView.Location.LEFT_TOP;
            // Keeps the right half, from 10 px above the vertical middle down to the bottom. For a
            // 100x100 bitmap this gives x=50, y=40, width 50, height 60. The bitmap must be at
            // least 20 px tall, or y goes negative and createBitmap rejects it.
            return Bitmap.createBitmap(originBitmap, originBitmap.getWidth() / 2,
                    originBitmap.getHeight() / 2
                            - 10,
                    originBitmap.getWidth() / 2, originBitmap.getHeight() / 2
                            + 10);
        }
    }

    // 裁剪的图标为左下角
    public final class LeftBottomClipper implements BitmapClipper {
        @Override
        public final Bitmap clip(Bitmap originBitmap) {
            AdsorbState.this.location = AbstractFloatView.Location.LEFT_BOTTOM;
            // Keeps the top strip of the right half, 20 dp high after DensityUtil.dip2px, so the
            // bitmap must be at least that many pixels tall.
            return Bitmap.createBitmap(originBitmap, originBitmap.getWidth() / 2, 0,
                    originBitmap.getWidth() / 2, DensityUtil.dip2px(AdsorbState.this.floatView
                            .getFloatViewContext(), 20));
        }
    }

    // 裁剪的图标为左边中间
    public final class LeftEdgeClipper implements BitmapClipper {
        @Override
        public final Bitmap clip(Bitmap originBitmap) {
            AdsorbState.this.location = AbstractFloatView.Location.LEFT_EDGE;
            // Keeps the whole right half at full height. With an odd width the last column is
            // dropped: for width 101, x=50 and width 50 cover columns 50 to 99.
            return Bitmap.createBitmap(originBitmap, originBitmap.getWidth() / 2, 0,
                    originBitmap.getWidth() / 2, originBitmap.getHeight());
        }
    }

    // 裁剪的图标为右上
    public final class RightTopClipper implements BitmapClipper {
        @Override
        public final Bitmap clip(Bitmap originBitmap) {
            AdsorbState.this.location = AbstractFloatView.Location.RIGHT_TOP;
            // Mirrors LeftTopClipper on the left half: a 100x100 bitmap gives x=0, y=40, width 50,
            // height 60.
            return Bitmap.createBitmap(originBitmap, 0, originBitmap.getHeight() / 2
                    - 10,
                    originBitmap.getWidth() / 2, originBitmap.getHeight() / 2
                            + 10);
        }
    }

    // 裁剪的图标为右下
    public final class RightBottomClipper implements BitmapClipper {
        @Override
        public final Bitmap clip(Bitmap originBitmap) {
            AdsorbState.this.location = AbstractFloatView.Location.RIGHT_BOTTOM;
            // Keeps the top strip of the left half, 20 dp high after conversion.
            return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth() / 2, DensityUtil
                    .dip2px(AdsorbState.this.floatView.getFloatViewContext(),
                            20));
        }
    }

    // 裁剪的图标为右边
    public final class RightEdgeClipper implements BitmapClipper {
        @Override
        public final Bitmap clip(Bitmap originBitmap) {
            AdsorbState.this.location = AbstractFloatView.Location.RIGHT_EDGE;
            // Keeps the whole left half at full height.
            return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth() / 2,
                    originBitmap.getHeight());
        }
    }

    // 图像裁剪器
    interface BitmapClipper {
        /**
         * Implementations also set AdsorbState.location, so each clip both crops the bitmap and
         * changes that state.
         */
        public Bitmap clip(Bitmap originalBitmap);
    }
}
