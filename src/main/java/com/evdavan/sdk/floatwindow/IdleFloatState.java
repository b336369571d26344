/*
 * Puts the floating logo into its inactive look and queues delayed handler messages, then leaves
 * that state when the user drags the logo or taps it. The init and both exits use the handler
 * owned by the float view, so either exit cancels the messages the init queued before it switches
 * state.
 */
package com.evdavan.sdk.floatwindow;

import android.os.Handler;

import com.evdavan.sdk.resource.ResourceHelper;

/**
 * 待机（不活跃）状态
 */
public final class IdleFloatState implements FloatState {
    private AbstractFloatView floatView;
    private Handler handler;

    IdleFloatState(AbstractFloatView fv) {
        this.floatView = fv;
        // The handler is read once here, so the owning view must already return it from getHandler
        // when it builds its states.
        this.handler = fv.getHandler();
    }

    @Override
    public void onInit() {
        if (floatView.getFloatView() != null) {
            floatView.setCanClick(true);
            if (floatView.smallType()) {
                floatView.getFloatView().setBackgroundResource(ResourceHelper.getDrawableId(
                        floatView.getFloatView().getContext(), "lib_floatview_small_logo_selector"));
                SmallFloatView.sCurrentState = AbstractFloatView.StateType.INACTIVE_STATE;
            } else {
                floatView.getFloatView().setBackgroundResource(ResourceHelper.getDrawableId(
                        floatView.getFloatView().getContext(), "lib_floatview_logo_selector"));
                FloatView.sCurrentState = AbstractFloatView.StateType.INACTIVE_STATE;
            }

            // One minute is 60000 ms. Removing any pending code 2 first keeps a single such
            // message queued, however often this state is entered.
            int showMessageToastDelayMillis = 1 * 60 * 1000;
            handler.removeMessages(2);
            handler.sendMessageDelayed(handler.obtainMessage(2),
                    showMessageToastDelayMillis);
            handler.sendMessageDelayed(handler.obtainMessage(5), 3000);
        }
    }

    @Override
    public void onDrag() {
        if (floatView.getFloatViewGroup().canDismiss()) {
            floatView.getFloatViewGroup();
        }
        handler.removeMessages(2);
        handler.removeMessages(5);
        floatView.setState(floatView.getActiveFoldMenuState());
    }

    @Override
    public void onUp(boolean click) {
        // A release that is not a click leaves the state unchanged.
        if (click) { //click
            if (floatView.getFloatViewGroup().canDismiss()) {
                floatView.getFloatViewGroup();
            }
            handler.removeMessages(2);
            handler.removeMessages(5);
            floatView.setState(floatView.getActiveUnfoldMenuState());
            floatView.setCanTouch(false);
            floatView.spread();
        }
    }
}
