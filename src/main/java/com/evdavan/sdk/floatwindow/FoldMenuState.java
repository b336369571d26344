/*
 * Reacts to touch while the float view is in the fold menu state by scheduling messages on the
 * float view's handler. onInit shows a pressed background and queues message 0 carrying
 * toInactiveTask, so the view turns inactive after 2 s unless a drag or click removes it first. A
 * click switches to the unfolded menu; a release after a drag queues message 1 and the inactive
 * switch again.
 */
package com.evdavan.sdk.floatwindow;

import android.os.Handler;

import com.evdavan.sdk.resource.ResourceHelper;

public final class FoldMenuState implements FloatState {

    private AbstractFloatView floatView;
    private Handler handler;

    FoldMenuState(final AbstractFloatView floatView) {
        this.floatView = floatView;
        this.handler = this.floatView.getHandler();
    }

    @Override
    public void onInit() {
        if (floatView.getFloatView() != null) {
            if (floatView.smallType()) {
                floatView.getFloatView().setBackgroundResource(
                        ResourceHelper.getDrawableId(floatView.getFloatView().getContext(), "lib_floatview_small_press"));
            } else {
                floatView.getFloatView().setBackgroundResource(
                        ResourceHelper.getDrawableId(floatView.getFloatView().getContext(), "lib_floatview_logo_press"));
                // Only the large logo variant removes a pending message 5 here.
                handler.removeMessages(5);
            }
            handler.sendMessageDelayed(handler.obtainMessage(0, toInactiveTask),
                    2000L);
            AbstractFloatView.sCurrentState = AbstractFloatView.StateType.FOLDMENU_STATE;
        }
    }

    @Override
    public void onDrag() {
        handler.sendEmptyMessage(7);
        handler.removeMessages(1);
        handler.removeMessages(0);
    }

    @Override
    public void onUp(final boolean isClick) {
        if (isClick) {
            handler.removeMessages(1);
            handler.removeMessages(0);
            floatView.setState(floatView.getActiveUnfoldMenuState());
            floatView.setCanTouch(false);
            floatView.spread();
        } else {
            // Message 1 after 100 ms lets the view slide to its nearest side before the 2 s
            // inactive switch fires.
            floatView.getHandler().sendMessageDelayed(handler.obtainMessage(1),
                    100L);
            floatView.getHandler().sendMessageDelayed(handler.obtainMessage(0, toInactiveTask),
                    2000L);
            floatView.setCanClick(false);
        }
    }

    private Runnable toInactiveTask = new Runnable() {

        @Override
        public void run() {
            floatView.setState(floatView.getInactiveState());
        }
    };

}
