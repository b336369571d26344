/*
 * Handles the float view while its menu is open. Entering the state shows a pressed background,
 * resets the message-tip messages and queues a 10 s fold timer as what 0 carrying foldTask. A drag
 * cancels that timer, and a release either folds at once on a click or restarts the timer.
 * foldTask moves the view to the fold-menu state and turns touch back on, undoing AdsorbState's
 * click path.
 */
package com.evdavan.sdk.floatwindow;

import android.os.Handler;

import com.evdavan.sdk.resource.ResourceHelper;

/**
 * 张开菜单状态
 * 
 */
public final class UnfoldMenuState implements FloatState {
    private AbstractFloatView floatView;
    private Handler handler;

    /*
     * 折叠菜单任务
     */
    private Runnable foldTask = new Runnable() {
        @Override
        public final void run() {
            floatView.setState(floatView.getActiveFoldMenuState());
            floatView.setCanTouch(true);
            floatView.fold();
        }
    };

    UnfoldMenuState(AbstractFloatView floatView) {
        this.floatView = floatView;
        this.handler = this.floatView.getHandler();
    }

    @Override
    public final void onInit() {
        if (floatView.smallType()) {
            floatView.getFloatView().setBackgroundResource(
                    ResourceHelper.getDrawableId(floatView.getFloatView().getContext(),
                            "lib_floatview_small_press"));
        } else {
            floatView.getFloatView().setBackgroundResource(
                    ResourceHelper.getDrawableId(floatView.getFloatView().getContext(),
                            "lib_floatview_logo_press"));
        }
        handler.removeMessages(5);
        floatView.clearMessageTipShowMsg(handler);
        handler.sendMessage(handler.obtainMessage(3));
        // 启动折叠定时切换到折叠状态任务
        handler.sendMessageDelayed(handler.obtainMessage(0, foldTask), 10000L);
        AbstractFloatView.sCurrentState = AbstractFloatView.StateType.UNFOLDMENU_STATE;
    }

    @Override
    public final void onDrag() {
        // Cancels the fold timer so the menu cannot fold mid-drag; onUp queues a new one.
        handler.removeMessages(0);
    }

    @Override
    public final void onUp(boolean isClick) {
        floatView.sendMessageTipShowMsg(handler);
        if (isClick) {
            handler.sendMessage(handler.obtainMessage(3));
            // 清除handler消息
            handler.removeMessages(0);
            floatView.fold();
        } else {
            // 启动折叠定时任务
            floatView.getHandler().sendMessageDelayed(
                    floatView.getHandler().obtainMessage(0, foldTask),
                    10000L);
        }

    }
}
