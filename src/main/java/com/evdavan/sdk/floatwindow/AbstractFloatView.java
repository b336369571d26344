/*
 * Keeps the floating icon's screen size, position and side, turns raw touches into drag and click
 * events, and holds four state objects that receive them. A subclass constructor sets mContext and
 * the direction, calls initScreenInfo, builds mFloatViewGroup with mTouchListener, and then calls
 * initStates. Each gesture ends in the subclass's onDrag or onUp, which forward to mState. The
 * states and the subclass's handler share the position and the click and touch switches kept here.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.evdavan.pay.storage.ScreenUtil;
import com.evdavan.sdk.floatwindow.tips.TipsQueueManager;

/**
 * 浮标基类：屏幕信息、位置、状态切换和触摸处理。子类提供图标视图、浮标窗口组和各自的 handler。
 */
public abstract class AbstractFloatView implements FloatState {

    // 停靠方向
    public enum Direction {
        LEFT, RIGHT
    }

    // 贴边后图标露出的位置
    public enum Location {
        LEFT_TOP, LEFT_BOTTOM, LEFT_EDGE, RIGHT_TOP, RIGHT_BOTTOM, RIGHT_EDGE
    }

    // 当前状态类型
    public enum StateType {
        ADSORB_STATE, FOLDMENU_STATE, UNFOLDMENU_STATE, INACTIVE_STATE
    }

    public interface FloatViewCallback {
        void onRefresh();
    }

    /**
     * Static, so one value is shared by every float view in the process.
     */
    public static StateType sCurrentState;

    protected Context mContext;
    protected Direction mCurrentDirection;
    protected int mCurrentX;
    protected int mCurrentY;
    protected float mScreenWidth;
    protected float mScreenHeight;
    /**
     * Pixels a finger may move before the gesture counts as a drag.
     */
    protected int mTouchSlop;
    /**
     * Milliseconds from down to up within which a release can still count as a click.
     */
    protected int mClickTimeout;
    protected boolean mCanTouch;
    protected boolean mCanClick;
    protected boolean mCanAdsorbMove;
    protected BaseFloatViewGroup mFloatViewGroup;
    protected FloatState mState;
    protected AdsorbState mAdsorbState;
    protected FloatState mActiveFoldMenuState;
    protected FloatState mActiveUnfoldMenuState;
    protected FloatState mInactiveState;
    private boolean mNewMessage;

    /**
     * A move beyond mTouchSlop is a drag: the state hears onDrag and, while touch is on, the window
     * follows the finger. The release is a click only without a drag, within mClickTimeout and
     * while clicks are on.
     */
    protected View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragged;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used so that moving the window under the finger
                    // does not shift them. The start position is saved so each move is applied
                    // from it instead of being added step by step.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = mCurrentX;
                    startY = mCurrentY;
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - downX);
                    int dy = (int) (event.getRawY() - downY);
                    // Once set, dragged stays true for the rest of the gesture, so a finger that
                    // comes back within the slop is still dragging. With a slop of 5, a dx of 6
                    // starts the drag.
                    if (dragged || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                        dragged = true;
                        onDrag();
                        if (mCanTouch) {
                            mCurrentX = startX + dx;
                            mCurrentY = startY + dy;
                            mFloatViewGroup.moveTo(mCurrentX, mCurrentY);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A 3 px move released in less than mClickTimeout ms is a click. The same
                    // release after a drag passes false. ACTION_CANCEL falls to default and calls
                    // nothing.
                    onUp(!dragged && mCanClick && event.getEventTime() - event.getDownTime() < mClickTimeout);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Reads the screen size and puts the icon on its side at edgeRatio of the screen height, as the
     * float view groups place their window (outside (0, 1] means the top).
     */
    protected void initScreenInfo(float edgeRatio) {
        readScreenSize();
        mCurrentX = mCurrentDirection == Direction.RIGHT ? (int) mScreenWidth : 0;
        // With a height of 1920, a ratio of 0.25 gives y 480, while a ratio of 0 or 1.5 gives 0.
        mCurrentY = (edgeRatio <= 0 || edgeRatio > 1.0f) ? 0 : (int) (mScreenHeight * edgeRatio);
    }

    private void readScreenSize() {
        // The cast needs mContext to be an Activity; any other context throws ClassCastException.
        ScreenUtil.ScreenSize size = ScreenUtil.getScreenSize((Activity) mContext);
        mScreenWidth = (float) size.width;
        mScreenHeight = (float) size.height;
    }

    /**
     * 屏幕参数变化（如旋转）后重新读取屏幕尺寸
     */
    public void updateScreenParams(Context context) {
        // Only the stored size changes; mCurrentX and mCurrentY keep their values.
        readScreenSize();
        mFloatViewGroup.initScreenSize(mContext);
    }

    protected void initStates() {
        mAdsorbState = new AdsorbState(this);
        mActiveFoldMenuState = new FoldMenuState(this);
        mActiveUnfoldMenuState = new UnfoldMenuState(this);
        mInactiveState = new IdleFloatState(this);
        // The icon starts in the folded-menu state without setState, so that state's onInit waits
        // for the subclass's onInit, as FloatView.showFloatView does.
        mState = mActiveFoldMenuState;
    }

    public abstract Handler getHandler();

    protected abstract View getFloatView();

    protected abstract BaseFloatViewGroup getFloatViewGroup();

    protected abstract void spread();

    protected abstract void fold();

    protected abstract boolean smallType();

    public void showFloatView() {
    }

    public abstract void destroyView();

    public void setState(FloatState state) {
        // Each switch runs the new state's onInit, even when the same state is set again.
        mState = state;
        mState.onInit();
    }

    public FloatState getActiveFoldMenuState() {
        return mActiveFoldMenuState;
    }

    public FloatState getActiveUnfoldMenuState() {
        return mActiveUnfoldMenuState;
    }

    public FloatState getInactiveState() {
        return mInactiveState;
    }

    public AdsorbState getAdsorbState() {
        return mAdsorbState;
    }

    public void setCanClick(boolean canClick) {
        mCanClick = canClick;
    }

    public void setCanTouch(boolean canTouch) {
        mCanTouch = canTouch;
    }

    public Context getFloatViewContext() {
        return mContext;
    }

    public void setNewMessage(boolean newMessage) {
        mNewMessage = newMessage;
    }

    public boolean getNewMessage() {
        return mNewMessage;
    }

    /**
     * 延时展示下一条提示，间隔为提示配置的展示时长
     */
    public void sendMessageTipShowMsg(Handler handler) {
        // Removing first keeps at most one pending code-8 message, so repeated calls restart the
        // delay instead of stacking tips.
        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, TipsQueueManager.getInstance().getShowDuration());
    }

    public void clearMessageTipShowMsg(Handler handler) {
        handler.removeMessages(8);
    }
}
