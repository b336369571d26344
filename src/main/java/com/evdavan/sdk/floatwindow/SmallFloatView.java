/*
 * Drives the small floating logo by creating its window view group, forwarding init, drag and
 * release events to a swappable state object, and running timed work through one message handler.
 * States post numbered messages to that handler, which can slide the logo to the nearest screen
 * edge, animate it when a message is new, fetch and show tips, or run posted actions. The edge it
 * reaches and the height ratio are stored in the float service controller, and spread later reads
 * them back to place the menu. destroyView removes the windows and drops the pending handler
 * messages.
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
import com.evdavan.sdk.bean.MessageBean;
import com.evdavan.sdk.bean.TipsConfig;
import com.evdavan.sdk.floatwindow.tips.TipsQueueManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.NetworkManager;
import com.evdavan.sdk.net.NetworkRequest;
import com.evdavan.sdk.resource.ResourceHelper;

public final class SmallFloatView extends AbstractFloatView {
    /**
     * The handler is created with the no-argument constructor, so it is bound to the looper of the
     * thread that builds this view. Its cases run on that thread, one at a time.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj must hold a Runnable for this case; any other object fails the cast.
                case 0: // run the posted action
                    ((Runnable) msg.obj).run();
                    break;

                case 1: // slide the view to the nearest screen edge
                    if (mCanAdsorbMove) {
                        // Touch and click stay off during the slide so that a new gesture cannot
                        // start while the position is being stepped. Both are turned back on only
                        // when the edge is reached.
                        setCanClick(false);
                        setCanTouch(false);
                        // The midpoint decides the side: on a 1080-pixel-wide screen, x 500 slides
                        // left and x 600 slides right.
                        if (mCurrentX <= mScreenWidth / 2.0f) {
                            // The first step runs 10 ms later. Each step moves 20 pixels and
                            // re-posts itself through this handler every 5 ms, so from x 500 the
                            // view reaches 0 after 25 steps.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int maxDuration = 5;
                                    int minCurrentX0 = 0;
                                    int moveStep = 20;
                                    if (mCurrentX > minCurrentX0) {
                                        mCurrentX -= moveStep;
                                        getViewGroup().moveTo(mCurrentX, mCurrentY);
                                        postDelayed(this, maxDuration);
                                    } else {
                                        mCurrentDirection = Direction.LEFT;
                                        setCanClick(true);
                                        setCanTouch(true);
                                        FloatServiceController.getInstance().setDirection(mCurrentDirection);
                                        // Storing the side and the ratio mCurrentY / mScreenHeight
                                        // lets spread place the menu against the edge that was
                                        // just reached.
                                        FloatServiceController.getInstance().setEdgeRatio(
                                                mCurrentY / mScreenHeight);
                                    }
                                }
                            }, 10);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int maxDuration = 5;
                                    int moveStep = 20;
                                    if (mCurrentX < mScreenWidth) {
                                        mCurrentX += moveStep;
                                        getViewGroup().moveTo(mCurrentX, mCurrentY);
                                        postDelayed(this, maxDuration);
                                    } else {
                                        mCurrentDirection = Direction.RIGHT;
                                        setCanClick(true);
                                        setCanTouch(true);
                                        FloatServiceController.getInstance().setDirection(mCurrentDirection);
                                        FloatServiceController.getInstance().setEdgeRatio(
                                                mCurrentY / mScreenHeight);
                                    }
                                }
                            }, 10);
                        }
                    }
                    break;

                case 2: // new message: animate the icon and check again in a minute
                    // When there is no new message, nothing reschedules code 2, so the one-minute
                    // loop ends until something sends code 2 again.
                    if (getNewMessage()) {
                        getViewGroup().startIconAnimation();
                        // Removing before sending keeps only one pending code 2, even if several
                        // were queued.
                        removeMessages(2);
                        long delayMillis = 60 * 1000;
                        sendMessageDelayed(obtainMessage(2), delayMillis);
                        setState(mActiveFoldMenuState);
                    }
                    break;

                case 3: // toggle the logo scale animation
                    if (getNewMessage()) {
                        getViewGroup().startScaleAnimation();
                    } else {
                        getViewGroup().stopScaleAnimation();
                    }
                    break;

                case 4: // request the tips config for the current account
                    // The request is built inside a runnable posted to a new Handler on this
                    // thread, so it runs after the current message has finished.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            long userId = TipsQueueManager.getInstance().getUserId(mContext);
                            final Account account = CorePlatform.getInstance().getCurrentAccount(mContext);
                            // With no logged-in account, no request is made and the tips queue
                            // stays as it is.
                            if (account != null) {
                                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                                builder.setExecutor(new NetworkManager.NetworkAction() {
                                    @Override
                                    public ApiResult onExecuteEvdavanNetworkInterface() {
                                        return new ApiClient(mContext).fetchTipsConfig(
                                                account, userId);
                                    }
                                }).setListener(new NetworkManager.EmptyListener() {
                                    @Override
                                    public void onSuccess(ApiResult result) {
                                        super.onSuccess(result);
                                        TipsConfig tips = (TipsConfig) result.getData();
                                        // A null TipsConfig payload leaves the queue unchanged.
                                        if (tips != null) {
                                            TipsQueueManager.getInstance().update(mContext, tips);
                                        }
                                    }
                                });
                                NetworkManager networkManager = NetworkManager.getInstance();
                                NetworkRequest request = builder.build();
                                networkManager.execute(mContext, request, true);
                            }
                        }
                    });
                    break;

                case 7:
                    if (getViewGroup().canDismiss()) {
                    }
                    break;

                case 8: // show the next queued tip, or schedule another try
                    // Each code 8 takes at most one tip and shows it beside the edge given by
                    // mCurrentDirection.
                    MessageBean message = TipsQueueManager.getInstance().nextTip();
                    if (message != null) {
                        getViewGroup().showMessage(mCurrentDirection, message);
                    } else {
                        sendMessageTipShowMsg(this);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public SmallFloatView(Context context, Direction direction, float viewY, boolean adsorbMoveEnabled) {
        this.mContext = context;
        this.mCurrentDirection = direction;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The touch slop is a fixed 5 rather than the system value. The click timeout is the
        // pressed-state duration plus the tap timeout.
        mTouchSlop = 5;
        mClickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        mCanTouch = true;
        mCanClick = true;
        mCanAdsorbMove = adsorbMoveEnabled;

        initScreenInfo(viewY);

        mFloatViewGroup = new FloatViewGroupSmall(this, mContext, windowManager, mCurrentDirection, viewY);
        ((FloatViewGroupSmall) mFloatViewGroup).getRootView().setOnTouchListener(mTouchListener);

        // Field initialisers run before this constructor body, so getHandler already returns
        // messageHandler here and in anything initStates builds.
        initStates();
    }

    @Override
    protected final View getFloatView() {
        // Looks the logo up by its resource id name in the group's root view on every call. It
        // returns null while that view is absent, a case IdleFloatState checks for.
        return ((FloatViewGroupSmall) mFloatViewGroup).getRootView().findViewById(ResourceHelper.getViewId(mContext, "evdavan"));
    }
    
    @Override
    protected final BaseFloatViewGroup getFloatViewGroup() {
        return (FloatViewGroupSmall) mFloatViewGroup;
    }
    
    protected final FloatViewGroupSmall getViewGroup() {
        return (FloatViewGroupSmall) mFloatViewGroup;
    }
    
    @Override
    public final Handler getHandler() {
        return messageHandler;
    }

    @Override
    public final void showFloatView() {
        // The current state's init runs before the group is added to the window, so the state's
        // look and queued messages are set up first.
        onInit();
        ((FloatViewGroupSmall) mFloatViewGroup).addToWindow();
    }
    
    @Override
    public final void destroyView() {
        ((FloatViewGroupSmall) mFloatViewGroup).removeFromWindow();
        ((FloatViewGroupSmall) mFloatViewGroup).removeSpreadViews();
        ((FloatViewGroupSmall) mFloatViewGroup).removeMessageViews();
        ((FloatViewGroupSmall) mFloatViewGroup).cancelAutoHide();

        // Code 8 is not removed here directly; clearing the tip-show messages is left to
        // clearMessageTipShowMsg.
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(3);
        messageHandler.removeMessages(4);
        messageHandler.removeMessages(7);
        clearMessageTipShowMsg(messageHandler);
    }

    @Override
    protected final void fold() {
        ((FloatViewGroupSmall) mFloatViewGroup).foldMenu();
    }

    /**
     * Places the spread menu using the direction and edge ratio stored in the controller by the
     * last edge slide, not this view's own fields.
     */
    @Override
    protected final void spread() {
        ((FloatViewGroupSmall) mFloatViewGroup).showSpreadLayout(
                FloatServiceController.getInstance().getDirection(),
                FloatServiceController.getInstance().getEdgeRatio());
    }

    @Override
    protected final boolean smallType() {
        // Makes IdleFloatState use the small logo drawable and record its state in
        // SmallFloatView.sCurrentState.
        return true;
    }

    @Override
    public final void onInit() {
        // Init, drag and release are all forwarded to mState, so behaviour changes whenever
        // setState swaps the state.
        mState.onInit();
    }
    
    @Override
    public final void onDrag() {
        mState.onDrag();
    }
   
    @Override
    public final void onUp(boolean click) {
        mState.onUp(click);
    }

}
