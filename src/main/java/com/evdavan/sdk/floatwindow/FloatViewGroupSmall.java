/*
 * Drives the pop-out windows of the small floating icon: the icon window itself, six menu windows
 * (left or right, top, centre or bottom) and six message bubble windows. The constructor inflates
 * and adds every window up front, with one shared LayoutParams for the menus and another for the
 * bubbles. showSpreadLayout and showMessage then pick one variant by side and vertical position,
 * rewrite the shared params and push them to that window with updateViewLayout. foldMenu hides the
 * menus and hands control back to the float view's state, while removeSpreadViews and
 * removeMessageViews detach the windows. startScaleAnimation and stopScaleAnimation work on the
 * messageView taken from the last menu shown.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.evdavan.sdk.bean.MessageBean;
import com.evdavan.sdk.floatwindow.AbstractFloatView.Direction;
import com.evdavan.sdk.net.ImageLoader;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.pay.storage.Logger2;

import java.util.ArrayList;
import java.util.List;

public final class FloatViewGroupSmall extends BaseFloatViewGroup {

    /**
     * Shared by all six menu windows; showSpreadLayout rewrites its y, gravity, x and height
     * before each update, so it holds the placement of the last menu shown.
     */
    private WindowManager.LayoutParams spreadParams;
    private android.view.ViewGroup spreadLeftTop;
    private android.view.ViewGroup spreadLeftCenter;
    private android.view.ViewGroup spreadLeftBottom;
    private android.view.ViewGroup spreadRightTop;
    private android.view.ViewGroup spreadRightCenter;
    private android.view.ViewGroup spreadRightBottom;
    private SpreadVerticalLayout spreadLayout;

    /**
     * Shared by all six bubble windows in the same way; setMessagePosition writes into it and
     * showMessage pushes it to the one chosen bubble.
     */
    private WindowManager.LayoutParams messageParams;
    private android.view.ViewGroup messageLeft;
    private android.view.ViewGroup messageRight;
    private android.view.ViewGroup messageLeftTop;
    private android.view.ViewGroup messageLeftBottom;
    private android.view.ViewGroup messageRightTop;
    private android.view.ViewGroup messageRightBottom;

    private View spreadView;
    /**
     * Taken from the chosen menu layout in showSpreadLayout and null until then, so the scale
     * animation methods need that call first.
     */
    private View messageView;

    /**
     * Scale sets started by startScaleAnimation; they repeat forever, so they are kept here for
     * stopScaleAnimation to cancel.
     */
    private List<AnimatorSet> animators3 = new ArrayList<AnimatorSet>();

    public FloatViewGroupSmall(SmallFloatView floatView,
                               Context context, WindowManager windowManager,
                               Direction direction, float edgeRatio) {
        super(floatView);
        this.context = context;
        this.windowManager = windowManager;
        initScreenSize(context);
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_small"), null);
        firstIcon = rootView.findViewById(ResourceHelper.getResourceId(
                context, "floatViewBg1", "id"));
        secondIcon = rootView.findViewById(ResourceHelper.getResourceId(
                context, "floatViewBg2", "id"));
        thirdIcon = rootView.findViewById(ResourceHelper.getResourceId(
                context, "floatViewBg3", "id"));

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // With LEFT|TOP gravity, x counts from the left edge, so RIGHT starts the icon at
        // screenWidth and LEFT at 0.
        layoutParams.x = direction == Direction.RIGHT ? screenWidth : 0;
        // An edge ratio outside (0, 1] falls back to the top; e.g. screenHeight 1920 and ratio
        // 0.25 give y 480, while 0 or 1.5 give 0.
        if (edgeRatio <= 0 || edgeRatio > 1) {
            layoutParams.y = 0;
        } else {
            layoutParams.y = (int) (screenHeight * edgeRatio);
        }
        layoutParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        spreadParams = new WindowManager.LayoutParams();
        spreadParams.format = PixelFormat.RGBA_8888;
        spreadParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        spreadParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The menu is 78 dp wide; its height depends on the menu count (see getSpreadHeight) and
        // is recomputed on every showSpreadLayout.
        spreadParams.width = DensityUtil.dp(context, 78);
        spreadParams.height = getSpreadHeight();
        spreadParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        // All six menu windows are added with the same spreadParams object, and showSpreadLayout
        // changes it before updating only the chosen window.
        spreadLeftTop = (android.view.ViewGroup) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_windows_left_top"), null);
        windowManager.addView(spreadLeftTop, spreadParams);
        spreadLeftCenter = (android.view.ViewGroup) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_windows_left_center"), null);
        windowManager.addView(spreadLeftCenter, spreadParams);
        spreadLeftBottom = (android.view.ViewGroup) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_windows_left_bottom"), null);
        windowManager.addView(spreadLeftBottom, spreadParams);
        spreadRightTop = (android.view.ViewGroup) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_windows_right_top"), null);
        windowManager.addView(spreadRightTop, spreadParams);
        spreadRightCenter = (android.view.ViewGroup) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_windows_right_center"), null);
        windowManager.addView(spreadRightCenter, spreadParams);
        spreadRightBottom = (android.view.ViewGroup) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_windows_right_bottom"), null);
        windowManager.addView(spreadRightBottom, spreadParams);

        // Bubbles are a fixed 215 × 50 dp; showMessage sets their position for each message.
        messageParams = new WindowManager.LayoutParams();
        messageParams.format = PixelFormat.RGBA_8888;
        messageParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        messageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        messageParams.width = DensityUtil.dp(context, 215);
        messageParams.height = DensityUtil.dp(context, 50);
        messageParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        messageLeft = (android.view.ViewGroup) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left"), null);
        windowManager.addView(messageLeft, messageParams);
        messageRight = (android.view.ViewGroup) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right"), null);
        windowManager.addView(messageRight, messageParams);
        messageLeftTop = (android.view.ViewGroup) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left_top"), null);
        windowManager.addView(messageLeftTop, messageParams);
        messageLeftBottom = (android.view.ViewGroup) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left_bottom"), null);
        windowManager.addView(messageLeftBottom, messageParams);
        messageRightTop = (android.view.ViewGroup) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right_top"), null);
        windowManager.addView(messageRightTop, messageParams);
        messageRightBottom = (android.view.ViewGroup) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right_bottom"), null);
        windowManager.addView(messageRightBottom, messageParams);

        // Handler message code 4 is sent once the windows exist; showMessage removes queued code-4
        // messages if its window update fails.
        floatView.getHandler().sendMessage(floatView.getHandler().obtainMessage(4));
        floatView.sendMessageTipShowMsg(floatView.getHandler());
    }

    @Override
    public final boolean canDismiss() {
        return spreadView != null;
    }

    @Override
    public final void startIconAnimation() {
        // Empties the base-class list first so it holds only the three sets started below.
        animators.clear();
        animators.add(createIconAnimator(firstIcon, 0.9f, 1600));
        animators.add(createIconAnimator(secondIcon, 0.8f, 800));
        animators.add(createIconAnimator(thirdIcon, 0.7f, 400));
        firstIcon.setVisibility(View.VISIBLE);
        secondIcon.setVisibility(View.VISIBLE);
        thirdIcon.setVisibility(View.VISIBLE);
        for (AnimatorSet s : animators) {
            s.start();
        }
    }

    /**
     * Needs messageView, which is only assigned in showSpreadLayout, so that must run first. Each
     * call appends to animators3.
     */
    public final void startScaleAnimation() {
        List<View> views = new ArrayList<View>(2);
        views.add(messageView);
        messageView.setVisibility(View.VISIBLE);
        for (View v : views) {
            AnimatorSet set = new AnimatorSet();
            // Both axes go 1.0, 1.2, 1.0, 2.02, 1.0; five evenly spaced keyframes over the 1000 ms
            // cycle make each step 250 ms.
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "scaleX", new float[]{1.0f, 1.2f, 1.0f, 2.02f, 1.0f});
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "scaleY", new float[]{1.0f, 1.2f, 1.0f, 2.02f, 1.0f});
            configureAnimator(animator1);
            configureAnimator(animator2);
            // play(...).with(...) starts the X and Y animators together so the view scales evenly
            // on both axes.
            set.play(animator1).with(animator2);
            set.start();
            // Each set repeats forever, so it stays in the list until stopScaleAnimation cancels
            // it.
            animators3.add(set);
        }
    }

    public final void stopScaleAnimation() {
        // Cancels before clearing, so no endless set keeps running once its reference is dropped;
        // the message view is then hidden.
        for (AnimatorSet s : animators3) {
            s.cancel();
        }
        animators3.clear();
        messageView.setVisibility(View.GONE);
    }

    /**
     * Shared setup for the scale animators: each 1000 ms pass restarts from the first keyframe,
     * with no end.
     */
    private static void configureAnimator(ObjectAnimator animator) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(1000L);
    }

    @Override
    public final ViewGroup getRootView() {
        return rootView;
    }

    /**
     * The getParent check skips windows that are not attached, because removing a view the window
     * manager does not hold throws IllegalArgumentException; removeViewImmediate detaches
     * synchronously.
     */
    public final void removeSpreadViews() {
        if (spreadLeftTop.getParent() != null) windowManager.removeViewImmediate(spreadLeftTop);
        if (spreadLeftCenter.getParent() != null) windowManager.removeViewImmediate(spreadLeftCenter);
        if (spreadLeftBottom.getParent() != null) windowManager.removeViewImmediate(spreadLeftBottom);
        if (spreadRightTop.getParent() != null) windowManager.removeViewImmediate(spreadRightTop);
        if (spreadRightCenter.getParent() != null) windowManager.removeViewImmediate(spreadRightCenter);
        if (spreadRightBottom.getParent() != null) windowManager.removeViewImmediate(spreadRightBottom);
    }

    /**
     * Same pattern as removeSpreadViews, applied to the six bubble windows.
     */
    public final void removeMessageViews() {
        if (messageLeft.getParent() != null) windowManager.removeViewImmediate(messageLeft);
        if (messageRight.getParent() != null) windowManager.removeViewImmediate(messageRight);
        if (messageLeftTop.getParent() != null) windowManager.removeViewImmediate(messageLeftTop);
        if (messageLeftBottom.getParent() != null) windowManager.removeViewImmediate(messageLeftBottom);
        if (messageRightTop.getParent() != null) windowManager.removeViewImmediate(messageRightTop);
        if (messageRightBottom.getParent() != null) windowManager.removeViewImmediate(messageRightBottom);
    }

    /**
     * Picks one menu window by side and by the icon's vertical position, places it beside the icon
     * and pushes the shared params; it reads rootView's laid-out size.
     */
    public final void showSpreadLayout(Direction direction, float edgeRatio) {
        int height = getSpreadHeight();
        android.view.ViewGroup spread;
        // Below 0.3 gives a top variant aligned to the icon's top, 0.3 up to 0.7 a centre variant,
        // and 0.7 or more a bottom variant; e.g. 0.5 picks the centre one.
        if (edgeRatio < 0.3) {
            spreadParams.y = layoutParams.y;
            spread = direction == Direction.LEFT ? spreadLeftTop : spreadRightTop;
        } else if (edgeRatio < 0.7) {
            // Centres the menu on the icon: icon y 800, icon height 60 and menu height 400 give
            // 800 + 30 - 200 = 630.
            spreadParams.y = layoutParams.y + rootView.getHeight() / 2 - height / 2;
            spread = direction == Direction.LEFT ? spreadLeftCenter : spreadRightCenter;
        } else {
            // For example, icon y 1500, menu height 200 and icon height 60 give 1360. The computed
            // menu height is used for both bottom variants.
            spreadParams.y = layoutParams.y - height + rootView.getHeight();
            spread = direction == Direction.LEFT ? spreadLeftBottom : spreadRightBottom;
        }
        spread.setVisibility(View.VISIBLE);
        // Gravity follows the side, so x counts from that screen edge and x = icon width puts the
        // menu just past the icon.
        spreadParams.gravity = direction == Direction.LEFT ? Gravity.LEFT | Gravity.TOP : Gravity.RIGHT | Gravity.TOP;
        spreadParams.x = rootView.getWidth();
        spreadLayout = (SpreadVerticalLayout) spread.findViewById(
                ResourceHelper.getViewId(context, "spread_content"));
        // messageView is taken from the menu just chosen, so the scale animation methods act on
        // this variant.
        messageView = spreadLayout.getMessageView();
        View kefuItem = spreadLayout.findViewWithTag("kefu_item_tag");
        View communityItem = spreadLayout.findViewWithTag("community_item_tag");
        // The kefu item is changed only when its visibility differs from
        // FloatView.isShowKefuMenu(), and a log line records the change.
        if (kefuItem.getVisibility() != (FloatView.isShowKefuMenu() ? View.VISIBLE : View.GONE)) {
            Logger2.log("FloatViewGroupSmall", "showSpreadLayout()   change spreadLayout Item!");
            kefuItem.setVisibility(FloatView.isShowKefuMenu() ? View.VISIBLE : View.GONE);
        }
        // The community item is set on every call from FloatView.isShowCommunityMenu().
        if (!FloatView.isShowCommunityMenu()) {
            communityItem.setVisibility(View.GONE);
        } else {
            communityItem.setVisibility(View.VISIBLE);
        }
        // getSpreadHeight reads the menu count again on each call, so the height can differ from
        // the one set in the constructor.
        spreadParams.height = height;
        // Only the chosen window gets the shared params and the other five keep their earlier
        // layout; the icon window is updated with its own params.
        windowManager.updateViewLayout(spread, spreadParams);
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    /**
     * Fills one of the six bubbles from bean, picking the variant and background by side and by
     * the controller's current edge ratio, then pushes messageParams to it.
     */
    protected final void showMessage(Direction direction, MessageBean bean) {
        // isGame is true for every type except 8; type 8 gets the yellow backgrounds, a different
        // title colour and no auto-hide call.
        boolean isGame = bean.getType() != 8;
        android.view.ViewGroup messageLayout;
        String bgName;
        if (direction == Direction.LEFT) {
            // A ratio of 0.2 or less picks the top bubble, 0.8 or more the bottom one, and
            // anything between the side one; e.g. 0.15 on the left uses messageLeftTop. These
            // limits differ from showSpreadLayout's 0.3 and 0.7.
            if (FloatServiceController.getInstance().getEdgeRatio() <= 0.2f) {
                messageLayout = messageLeftTop;
                bgName = isGame ? "lib_floatwindows_bg_top" : "lib_floatwindows_bg_top_yellow";
            } else if (FloatServiceController.getInstance().getEdgeRatio() >= 0.8f) {
                messageLayout = messageLeftBottom;
                bgName = isGame ? "lib_floatwindows_bg_bottom" : "lib_floatwindows_bg_bottom_yellow";
            } else {
                messageLayout = messageLeft;
                bgName = isGame ? "lib_floatwindows_bg_left" : "lib_floatwindows_bg_left_yellow";
            }
        } else {
            if (FloatServiceController.getInstance().getEdgeRatio() <= 0.2f) {
                messageLayout = messageRightTop;
                bgName = isGame ? "lib_floatwindows_bg_top_right" : "lib_floatwindows_bg_top_right_yellow";
            } else if (FloatServiceController.getInstance().getEdgeRatio() >= 0.8f) {
                messageLayout = messageRightBottom;
                bgName = isGame ? "lib_floatwindows_bg_bottom_right" : "lib_floatwindows_bg_bottom_right_yellow";
            } else {
                messageLayout = messageRight;
                bgName = isGame ? "lib_floatwindows_bg_right" : "lib_floatwindows_bg_right_yellow";
            }
        }

        //替换不同种类消息的背景
        View messageContent = messageLayout.findViewById(ResourceHelper.getViewId(context, "message_content"));
        // Padding is read before the background is set and restored after, because
        // setBackgroundResource applies the new drawable's padding, which would change the
        // content's insets.
        int paddingTop = messageContent.getPaddingTop();
        int paddingBottom = messageContent.getPaddingBottom();
        int paddingLeft = messageContent.getPaddingLeft();
        int paddingRight = messageContent.getPaddingRight();
        messageContent.setBackgroundResource(ResourceHelper.getDrawableId(context, bgName));
        messageContent.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        messageLayout.findViewById(ResourceHelper.getViewId(context, "message_content"));
        ImageView image = (ImageView) messageLayout.findViewById(ResourceHelper.getViewId(context, "tip_icon"));
        // The icon loads only for a non-empty URL; otherwise it is hidden, so the reused bubble
        // does not keep a previous message's image.
        if (!StringUtil.isEmpty(bean.getIconUrl())) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(context).showHead(image, bean.getIconUrl());
        } else {
            image.setVisibility(View.GONE);
        }

        ((TextView) messageLayout.findViewById(ResourceHelper.getViewId(context, "title"))).setText(bean.getTitle());
        if (bean.getType() == 8) {
            ((TextView) messageLayout.findViewById(ResourceHelper.getViewId(context, "title")))
                    .setTextColor(Color.parseColor("#D45C51"));
        } else {
            ((TextView) messageLayout.findViewById(ResourceHelper.getViewId(context, "title")))
                    .setTextColor(Color.parseColor("#242424"));
        }
        ((TextView) messageLayout.findViewById(ResourceHelper.getViewId(context, "content")))
                .setText(bean.getContent());

        // Position is recomputed only while the icon window is not GONE; otherwise messageParams
        // keeps its last position. getHeight() returns the last laid-out size.
        if (rootView != null && rootView.getVisibility() != View.GONE) {
            if (direction == Direction.LEFT) {
                if (FloatServiceController.getInstance().getEdgeRatio() <= 0.2) {
                    // Top variant: x 0 from the side edge and y 15 px below the icon; e.g. icon y
                    // 100 and height 60 give 175.
                    setMessagePosition(Gravity.LEFT | Gravity.TOP,
                            0, layoutParams.y + rootView.getHeight() + 15);
                } else if (FloatServiceController.getInstance().getEdgeRatio() >= 0.8) {
                    // Bottom variant: the bubble sits 10 px above the icon; icon y 1500 and bubble
                    // height 150 give 1340.
                    setMessagePosition(Gravity.LEFT | Gravity.TOP,
                            0, layoutParams.y - messageLeftBottom.getHeight() - 10);
                } else {
                    // Side variant: x = icon width, centred on the icon plus 4; icon y 500, icon
                    // height 60 and bubble height 150 give 500 - 45 + 4 = 459.
                    setMessagePosition(Gravity.LEFT | Gravity.TOP, rootView.getWidth(),
                            layoutParams.y - (messageLeft.getHeight() - rootView.getHeight()) / 2 + 4);
                }
            } else {
                if (FloatServiceController.getInstance().getEdgeRatio() <= 0.2) {
                    setMessagePosition(Gravity.RIGHT | Gravity.TOP,
                            0, layoutParams.y + rootView.getHeight() + 15);
                } else if (FloatServiceController.getInstance().getEdgeRatio() >= 0.8) {
                    setMessagePosition(Gravity.RIGHT | Gravity.TOP,
                            0, layoutParams.y - messageRightBottom.getHeight() - 10);
                } else {
                    setMessagePosition(Gravity.RIGHT | Gravity.TOP, rootView.getWidth(),
                            layoutParams.y - (messageRight.getHeight() - rootView.getHeight()) / 2 + 4);
                }
            }
        }

        if (bean.getType() != 8) {
            scheduleAutoHide();
        }
        // updateViewLayout throws IllegalArgumentException for a window that is not attached, e.g.
        // after removeMessageViews; the trace is printed and queued code-4 messages are removed.
        try {
            windowManager.updateViewLayout(messageLayout, messageParams);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            floatView.getHandler().removeMessages(4);
        }
    }

    /**
     * Only writes the shared params; nothing moves until the next updateViewLayout.
     */
    private void setMessagePosition(int gravity, int x, int y) {
        messageParams.gravity = gravity;
        messageParams.x = x;
        messageParams.y = y;
    }

    /**
     * The height is 4 + (n - 1) + 36n dp for n menu entries; n = 4 gives 4 + 3 + 144 = 151 dp, and
     * n = 1 gives 40 dp.
     */
    private int getSpreadHeight() {
        int menuNum = FloatView.getFloatViewMenuNum();
        return DensityUtil.dp(context, 4 + (menuNum - 1) + 36 * menuNum);
    }

    /**
     * Hides all six menu windows without removing them, so showSpreadLayout can reuse them, then
     * moves the float view to its active fold-menu state and lets it take touches again.
     */
    public final void foldMenu() {

        spreadLeftTop.setVisibility(View.GONE);
        spreadLeftCenter.setVisibility(View.GONE);
        spreadLeftBottom.setVisibility(View.GONE);
        spreadRightTop.setVisibility(View.GONE);
        spreadRightCenter.setVisibility(View.GONE);
        spreadRightBottom.setVisibility(View.GONE);
        floatView.setState(floatView.getActiveFoldMenuState());
        floatView.setCanTouch(true);

    }
}
