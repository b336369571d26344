/*
 * Builds the side-spreading floating icon. The constructor sets up geometry, touch handling and
 * the FloatViewGroup window, and every gesture goes through mState. Timed work runs on mHandler,
 * where message codes drive the edge slide and tuck, the new-message pulse and scale hint,
 * fetching and showing tips, and posted tasks. The slide and the tuck turn off clicks and touch
 * while they run. The slide turns them back on and saves the side and height ratio in
 * FloatServiceController, which spread, fold and the tuck read back.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evdavan.sdk.CorePlatform;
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

/**
 * Floating icon whose menu spreads sideways (type 1). Handler codes as in VerticalFloatView: 0 runs
 * a posted task, 1 slides to a side edge, 2 pulses for new messages, 3 shows or stops the scale
 * hint, 4 fetches tips, 5 tucks against the side edge, 8 shows the next tip.
 */
public final class FloatView extends AbstractFloatView {

    /**
     * Shared detail object read by isShowKefuMenu; its enabled flag decides whether the kefu item
     * counts.
     */
    public static KefuInfo.Detail KEFUINFO = KefuInfo.Detail.getInstance();

    // 是否开启论坛菜单
    public static boolean ISENABLECOMMUNITY;

    static boolean isShowKefuMenu() {
        return KEFUINFO.isEnabled();
    }

    static boolean isShowCommunityMenu() {
        return ISENABLECOMMUNITY;
    }

    /**
     * Account and message items always, plus kefu and community when they are shown.
     */
    static int getFloatViewMenuNum() {
        // With kefu enabled and community off, this gives 2 + 1 + 0 = 3 items.
        return 2 + (isShowKefuMenu() ? 1 : 0) + (isShowCommunityMenu() ? 1 : 0);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The group is reset before the task in msg.obj runs. obj must be a Runnable,
                    // or the cast throws.
                    getFloatViewGroup().onReset();
                    ((Runnable) msg.obj).run();
                    break;

                case 1:
                    if (mCanAdsorbMove) {
                        setCanClick(false);
                        setCanTouch(false);
                        // The side is picked from the screen centre: with a width of 1080, x 540
                        // goes left and x 541 goes right.
                        final boolean toLeft = mCurrentX <= mScreenWidth / 2;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 20 px every 5 ms until the side edge is reached or passed.
                                if (toLeft ? mCurrentX > 0 : mCurrentX < mScreenWidth) {
                                    // Sliding left from x 300 takes 15 steps to reach 0. From x
                                    // 310 it stops at -10, past the edge.
                                    mCurrentX += toLeft ? -20 : 20;
                                    mFloatViewGroup.moveTo(mCurrentX, mCurrentY);
                                    // This postDelayed belongs to the enclosing float-view
                                    // handler. The first step is posted on a new Handler after 10
                                    // ms, and every later step queues on mHandler.
                                    postDelayed(this, 5);
                                } else {
                                    mCurrentDirection = toLeft ? Direction.LEFT : Direction.RIGHT;
                                    setCanClick(true);
                                    setCanTouch(true);
                                    FloatServiceController.getInstance().setDirection(mCurrentDirection);
                                    // Storing y as a ratio lets initScreenInfo rebuild it on any
                                    // screen height: y 960 of 1920 is saved as 0.5.
                                    FloatServiceController.getInstance().setEdgeRatio(mCurrentY / mScreenHeight);
                                }
                            }
                        }, 10);
                    }
                    break;

                case 2:
                    if (getNewMessage()) {
                        getFloatViewGroup().startIconAnimation();
                        // Clearing pending code 2 first keeps a single pulse chain, which repeats
                        // every 60 s only while the new-message flag stays set.
                        removeMessages(2);
                        sendMessageDelayed(obtainMessage(2), 60000L);
                    }
                    break;

                case 3:
                    // The flag chooses between starting and stopping the scale hint, so one code
                    // serves both.
                    if (getNewMessage()) {
                        getFloatViewGroup().startScaleAnimation();
                    } else {
                        getFloatViewGroup().stopScaleAnimation();
                    }
                    break;

                case 4:
                    // Without a current account, no request is made.
                    final Account account = CorePlatform.getInstance().getCurrentAccount(mContext);
                    if (account != null) {
                        final long userId = TipsQueueManager.getInstance().getUserId(mContext);
                        NetworkRequest.Builder builder = new NetworkRequest.Builder();
                        builder.setExecutor(new NetworkManager.NetworkAction() {
                            @Override
                            public ApiResult onExecuteEvdavanNetworkInterface() {
                                return new ApiClient(mContext).fetchTipsConfig(account, userId);
                            }
                        }).setListener(new NetworkManager.EmptyListener() {
                            @Override
                            public void onSuccess(ApiResult result) {
                                super.onSuccess(result);
                                TipsConfig tips = (TipsConfig) result.getData();
                                // Null data leaves the stored tip queue as it was.
                                if (tips != null) {
                                    TipsQueueManager.getInstance().update(mContext, tips);
                                }
                            }
                        });
                        NetworkManager.getInstance().execute(mContext, builder.build(), true);
                    }
                    break;

                case 5:
                    if (mCanAdsorbMove) {
                        setCanClick(false);
                        setCanTouch(false);
                        // The side comes from FloatServiceController, not mCurrentDirection.
                        // Offsets of -40 or 20 are passed with the matching edge clipper from the
                        // adsorb state.
                        if (FloatServiceController.getInstance().getDirection() == Direction.LEFT) {
                            getFloatViewGroup().slideView(getFloatView(), -40.0f, 0,
                                    mAdsorbState.getLeftEdgeClipper());
                        } else {
                            getFloatViewGroup().slideView(getFloatView(), 20.0f, 0,
                                    mAdsorbState.getRightEdgeClipper());
                        }
                    }
                    break;

                case 8:
                    MessageBean tip = TipsQueueManager.getInstance().nextTip();
                    // With no tip ready, the code reschedules itself after the configured show
                    // duration, so the queue is polled until a tip appears.
                    if (tip != null) {
                        getFloatViewGroup().showMessage(mCurrentDirection, tip);
                    } else {
                        sendMessageTipShowMsg(this);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public FloatView(Context context, Direction direction, float edgeRatio, boolean canAdsorb,
            FloatViewCallback callback) {
        mContext = context;
        mCurrentDirection = direction;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A fixed 5 px slop, not a density-scaled one from ViewConfiguration.
        mTouchSlop = 5;
        // A release within the pressed-state duration plus the tap timeout can count as a click.
        mClickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        mCanTouch = true;
        mCanClick = true;
        mCanAdsorbMove = canAdsorb;
        // initScreenInfo fills mCurrentX and mCurrentY before the group and the states are
        // created. The touch listener is attached to the group's root view.
        initScreenInfo(edgeRatio);

        mFloatViewGroup = new FloatViewGroup(this, mContext, windowManager, mCurrentDirection, edgeRatio);
        mFloatViewGroup.getRootView().setOnTouchListener(mTouchListener);
        initStates();
    }

    @Override
    protected View getFloatView() {
        return mFloatViewGroup.getRootView().findViewById(ResourceHelper.getViewId(mContext, "evdavan"));
    }

    @Override
    protected FloatViewGroup getFloatViewGroup() {
        // The cast holds because the constructor always stores a FloatViewGroup.
        return (FloatViewGroup) mFloatViewGroup;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void showFloatView() {
        // The current state is initialised before the window is added.
        onInit();
        getFloatViewGroup().addToWindow();
    }

    @Override
    public void destroyView() {
        getFloatViewGroup().removeFromWindow();
        getFloatViewGroup().removeSpreadWindows();
        getFloatViewGroup().removeMessageWindows();
        getFloatViewGroup().cancelAutoHide();
        // Drops every pending code and posted runnable on mHandler, which ends the pulse, tip and
        // slide loops queued there.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onInit() {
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
        getFloatViewGroup().hideSpreadLayout(FloatServiceController.getInstance().getDirection());
    }

    @Override
    protected void spread() {
        getFloatViewGroup().showSpreadLayout(FloatServiceController.getInstance().getDirection());
    }

    @Override
    protected boolean smallType() {
        return false;
    }
}
