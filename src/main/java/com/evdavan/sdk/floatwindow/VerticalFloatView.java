/*
 * Implements the floating button that sticks to a side of the screen, driven by one handler whose
 * message codes carry all timed behaviour. The state object in mState receives init, drag and
 * release and posts codes here: 0 runs a state-change task, 1 slides the view to the nearest side,
 * 5 tucks it part way past the edge, 6 first slides it to the top or bottom, 2 and 3 run
 * new-message animations, 4 fetches tips and 8 shows the next tip. Slides step 20 px every 5 ms
 * and record the final side and height ratio in FloatServiceController, which spread reads back.
 * destroyView removes the windows and drops pending codes.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.Proguard;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.KefuInfo;
import com.evdavan.sdk.bean.MessageBean;
import com.evdavan.sdk.bean.TipsConfig;
import com.evdavan.sdk.floatwindow.tips.TipsQueueManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.NetworkManager;
import com.evdavan.sdk.net.NetworkRequest;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;

public class VerticalFloatView extends AbstractFloatView implements Proguard {

    public static KefuInfo.Detail KEFUINFO = KefuInfo.Detail.getInstance();

    private static final float ADSORB_COEFFICIENT = 1.5f;

    /**
     * A Handler built without a Looper uses the looper of the thread creating this view, so every
     * case and every nested slide handler runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // The Runnable comes from msg.obj, such as the inactive switch queued by
                    // FoldMenuState; the group is reset first, and a message without obj does
                    // nothing.
                    if (msg != null && msg.obj != null) {
                        getFloatViewGroup().onReset();
                        ((Runnable) msg.obj).run();
                    }
                    break;

                case 1:
                    // With adsorbing off nothing moves. Touch and click stay disabled until the
                    // slide ends; the side is chosen by x against half the width, so on a 1080 px
                    // screen x 540 goes left and 541 right.
                    if (mCanAdsorbMove) {
                        setCanClick(false);
                        setCanTouch(false);
                        if (mCurrentX <= mScreenWidth / 2) {

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Moves 20 px every 5 ms after a 10 ms start: from x 100 it
                                    // passes 80, 60, 40, 20 and stops at 0; from x 90 it ends at
                                    // -10, since the step is fixed.
                                    if (mCurrentX > 0) {
                                        mCurrentX -= 20;
                                        mFloatViewGroup.moveTo(mCurrentX, mCurrentY);
                                        postDelayed(this, 5);
                                    } else {
                                        mCurrentDirection = Direction.LEFT;
                                        setCanClick(true);
                                        setCanTouch(true);
                                        FloatServiceController.getInstance().setDirection(mCurrentDirection);
                                        // Stores y over the screen height, for example 480 / 1920
                                        // = 0.25, next to the side; spread reads both back.
                                        FloatServiceController.getInstance().setEdgeRatio(mCurrentY / mScreenHeight);
                                    }
                                }
                            }, 10);

                        } else {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    // Mirrors the left slide: 20 px steps until x reaches or
                                    // passes the screen width.
                                    if (mCurrentX < mScreenWidth) {
                                        mCurrentX += 20;
                                        mFloatViewGroup.moveTo(mCurrentX, mCurrentY);
                                        postDelayed(this, 5);

                                    } else {
                                        mCurrentDirection = Direction.RIGHT;
                                        setCanClick(true);
                                        setCanTouch(true);
                                        FloatServiceController.getInstance().setDirection(mCurrentDirection);
                                        FloatServiceController.getInstance().setEdgeRatio(mCurrentY / mScreenHeight);
                                    }
                                }
                            }, 10);
                        }
                    }
                    break;

                case 2:
                    // Removing pending code 2 before resending keeps at most one queued, so the
                    // reminder repeats every 60 s while getNewMessage is true and stops once it is
                    // false.
                    if (getNewMessage()) {
                        getFloatViewGroup().startIconAnimation();
                        // 强制更新消息提醒间隔
                        removeMessages(2);
                        sendMessageDelayed(obtainMessage(2), 60000L);
                    }
                    break;

                case 3:
                    if (getNewMessage()) {
                        getFloatViewGroup().startScaleAnimation();
                    } else {
                        getFloatViewGroup().stopScaleAnimation();
                    }
                    break;

                case 4:
                    // Posting defers the request to a later turn of the same looper; no request is
                    // made without a current account.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            final Account account = CorePlatform.getInstance().getCurrentAccount(mContext);
                            if (account != null) {
                                final long atoken = TipsQueueManager.getInstance().getUserId(mContext);
                                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                                builder.setExecutor(new NetworkManager.NetworkAction() {

                                    @Override
                                    public ApiResult onExecuteEvdavanNetworkInterface() {
                                        return new ApiClient(mContext).fetchTipsConfig(account, atoken);
                                    }
                                }).setListener(new NetworkManager.EmptyListener() {
                                    @Override
                                    public void onSuccess(ApiResult data) {
                                        super.onSuccess(data);
                                        // The result is cast to TipsConfig; a null config leaves
                                        // the tips queue unchanged.
                                        TipsConfig tipsConfig = (TipsConfig) data.getResult();
                                        if (tipsConfig == null) {
                                            return;
                                        } else {
                                            TipsQueueManager.getInstance().update(mContext, tipsConfig);
                                        }

                                    }
                                });
                                NetworkManager.getInstance().execute(mContext, builder.build(), true);
                            }
                        }
                    });
                    break;

                case 5:
                    if (mCanAdsorbMove) {
                        // While the group can be dismissed the tuck is retried every 3 s instead.
                        if (getFloatViewGroup().canDismiss()) {
                            sendMessageDelayed(obtainMessage(5), 3000L);
                        } else {
                            // Near a corner the view first slides vertically through code 6. With
                            // height 1920 and a bar offset of 0, y from 1 to 143 or from 1729 to
                            // 1871 takes that path.
                            if (((mCurrentY > 0 - DensityUtil.getBarOffset(mContext)) && (mCurrentY < 144.0f
                                    - DensityUtil.getBarOffset(mContext))) || ((mCurrentY < mScreenHeight - 48.0f) && (mCurrentY > mScreenHeight
                                            - 192.0f))) {
                                sendEmptyMessage(6);
                                return;
                            }
                            setCanClick(false);
                            setCanTouch(false);
                            try {
                                // The slide offset and clipper depend on the stored side and on y:
                                // at or above the top line a corner pair such as (-40, -40), at or
                                // below height minus 48 a bottom pair, otherwise a sideways offset
                                // only.
                                if (FloatServiceController.getInstance().getDirection() == Direction.LEFT) {
                                    // 顶端贴边
                                    if (mCurrentY <= 0 - DensityUtil.getBarOffset(mContext)) {

                                        getFloatViewGroup().slideView(getFloatView(), -40.0f,
                                                -40.0f, mAdsorbState.getDefaultClipper());
                                    } else if (mCurrentY >= mScreenHeight - 48.0f) {
                                        getFloatViewGroup().slideView(getFloatView(), -20.0f,
                                                20.0f, mAdsorbState.getLeftBottomClipper());
                                    } else {
                                        getFloatViewGroup().slideView(getFloatView(), -40.0f, 0,
                                                mAdsorbState.getLeftEdgeClipper());
                                    }
                                } else {
                                    if (mCurrentY <= 0 - DensityUtil.getBarOffset(mContext)) {
                                        getFloatViewGroup().slideView(getFloatView(), 30.0f,
                                                -30.0f, mAdsorbState.getRightTopClipper());
                                    } else if (mCurrentY >= mScreenHeight - 48.0f) {
                                        getFloatViewGroup().slideView(getFloatView(), 20.0f,
                                                20.0f, mAdsorbState.getRightBottomClipper());
                                    } else {
                                        getFloatViewGroup().slideView(getFloatView(), 20.0f, 0,
                                                mAdsorbState.getRightEdgeClipper());
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception from the slide is printed and dropped.
                                e.printStackTrace();
                            }

                        }
                    }
                    break;

                case 6: // 垂直贴边滑动
                    if (mCanAdsorbMove) {
                        // Already at or beyond the top or bottom line, the view goes straight to
                        // the tuck of code 5.
                        if (mCurrentY <= (0 - DensityUtil.getBarOffset(mContext)) || mCurrentY >= mScreenHeight) {
                            sendEmptyMessage(5);
                            return;
                        }

                        setCanClick(false);
                        setCanTouch(false);

                        // The nearer vertical edge is chosen by y against half the height.
                        if (mCurrentY <= mScreenHeight / 2) {

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (mCurrentY > 0 - DensityUtil.getBarOffset(mContext)) {
                                        mCurrentY -= 20;
                                        mFloatViewGroup.moveTo(mCurrentX, mCurrentY);
                                        postDelayed(this, 5);

                                    } else {
                                        // The final move snaps to the exact corner, x 0 or the
                                        // width, because 20 px steps can overshoot the line; code
                                        // 5 then tucks the view.
                                        if (mCurrentX <= mScreenWidth / 2) {
                                            mFloatViewGroup.moveTo(0, 0 - DensityUtil.getBarOffset(mContext));
                                        } else {
                                            mFloatViewGroup.moveTo((int) mScreenWidth, 0 - DensityUtil.getBarOffset(mContext));
                                        }

                                        mHandler.sendEmptyMessage(5);
                                    }
                                }
                            }, 10);
                        } else {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (mCurrentY < mScreenHeight) {
                                        mCurrentY += 20;
                                        mFloatViewGroup.moveTo(mCurrentX, mCurrentY);
                                        postDelayed(this, 5);

                                    } else {
                                        if (mCurrentX <= mScreenWidth / 2) {
                                            mFloatViewGroup.moveTo(0, (int) mScreenHeight);
                                        } else {
                                            mFloatViewGroup.moveTo((int) mScreenWidth, (int) mScreenHeight);
                                        }

                                        mHandler.sendEmptyMessage(5);
                                    }
                                }
                            }, 10);
                        }

                    }
                    break;

                case 7:
                    if (getFloatViewGroup().canDismiss()) {
                        getFloatViewGroup();
                    }
                    break;

                case 8:
                    // Shows the next queued tip beside the current side; with an empty queue the
                    // handler is passed back to sendMessageTipShowMsg.
                    MessageBean tip = TipsQueueManager.getInstance().nextTip();
                    if (tip != null) {
                        getFloatViewGroup().showMessage(mCurrentDirection, tip);
                    } else {
                        sendMessageTipShowMsg(this);
                    }
                    break;
            }
        }
    };

    public VerticalFloatView(Context context, Direction fromSide, float edgeRatio, boolean canAdsorb, FloatViewCallback callback) {
        init(context, fromSide, edgeRatio, canAdsorb, callback);
        initStates();
    }

    private void init(Context context, Direction fromSide, float edgeRatio, boolean canAdsorb, FloatViewCallback callback) {
        mContext = context;
        mCurrentDirection = fromSide;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Touch slop is a fixed 5 px rather than the system value, and mClickTimeout is the
        // pressed-state duration plus the tap timeout.
        mTouchSlop = 5;
        mClickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        mCanTouch = true;
        mCanClick = true;
        mCanAdsorbMove = canAdsorb;
        // Screen size must be known before the start x, which is 0 on the left side or the full
        // width on the right.
        initScreenInfo(edgeRatio);

        mCurrentX = fromSide == Direction.LEFT ? 0 : (int) mScreenWidth;

        // The group gets the start side and edge ratio, and its root view receives all touch
        // events through mTouchListener.
        mFloatViewGroup = new VerticalFloatMenuGroup(this, mContext, windowManager, mCurrentDirection, edgeRatio);
        mFloatViewGroup.getRootView().setOnTouchListener(mTouchListener);
    }

    @Override
    protected View getFloatView() {
        // Looks the icon up by the resource name "evdavan"; findViewById gives null when it is
        // absent, which FoldMenuState checks.
        return mFloatViewGroup.getRootView().findViewById(ResourceHelper.getViewId(mContext, "evdavan"));
    }

    @Override
    protected VerticalFloatMenuGroup getFloatViewGroup() {
        return (VerticalFloatMenuGroup) mFloatViewGroup;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void showFloatView() {
        super.showFloatView();
        // onInit lets the current state set the background and queue its timers before the window
        // is added.
        onInit();
        getFloatViewGroup().addToWindow();
    }

    @Override
    public void destroyView() {
        getFloatViewGroup().removeFromWindow();
        getFloatViewGroup().removeSpreadWindows();
        getFloatViewGroup().removeMessageWindows();
        getFloatViewGroup().cancelAutoHide();

        // Pending codes 0 to 7 are dropped here and tip messages by clearMessageTipShowMsg, so
        // none of the queued codes run after removal.
        mHandler.removeMessages(1);
        mHandler.removeMessages(5);
        mHandler.removeMessages(0);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
        mHandler.removeMessages(6);

        mHandler.removeMessages(7);
        clearMessageTipShowMsg(mHandler);
    }

    @Override
    public void onInit() {
        // Init, drag and release go to whichever state object is current, so the same touch can
        // fold, unfold or slide depending on that state.
        mState.onInit();
    }

    @Override
    public void onDrag() {
        mState.onDrag();
    }

    @Override
    public void onUp(boolean click) {
        mState.onUp(click);
    }

    @Override
    protected void fold() {
        getFloatViewGroup().hideSpreadLayout();
    }

    @Override
    protected void spread() {
        if (getFloatViewGroup().canDismiss()) {
            getFloatViewGroup();
        }
        // The side and edge ratio read here are those the slides in code 1 recorded.
        getFloatViewGroup().showSpreadLayout(FloatServiceController.getInstance().getDirection(), FloatServiceController.getInstance().getEdgeRatio());
    }

    @Override
    protected boolean smallType() {
        // Returning false makes FoldMenuState use the large logo background and clear a pending
        // code 5.
        return false;
    }
}
