/*
 * Builds and drives a floating widget's extra windows: the icon root view, two spread panels (left
 * and right) and six message bubbles. The panels and bubbles are added to the WindowManager in the
 * constructor and later moved with updateViewLayout rather than added again. Which panel or bubble
 * is used depends on the static FloatView.sCurrentState plus either the snap direction or the
 * adsorb state's Location, a mapping repeated in showMessage, updateMessagePosition and onReset.
 * showMessage fills a bubble and positions it through the shared messageLayoutParams; for regular
 * messages it also opens the spread panel and pulses its message view. showSpreadLayout must run
 * before hideSpreadLayout, startScaleAnimation or stopScaleAnimation, because it sets
 * spreadLayout, messageView and spreadWidth.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.evdavan.pay.storage.Logger2;
import com.evdavan.sdk.bean.MessageBean;
import com.evdavan.sdk.net.ImageLoader;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Works on inherited fields such as context, windowManager, rootView, layoutParams, screenWidth,
 * screenHeight and floatView, which the constructor and base class fill in.
 */
public final class FloatViewGroup extends BaseFloatViewGroup {
    /**
     * Width of the left spread panel, measured on the first showSpreadLayout call that sees a
     * non-zero width. It is static, so every instance shares it. It is how far the padding
     * animations slide the panel in and out; while it is 0 those animations move nothing.
     */
    private static int spreadWidth;
    /**
     * One params object shared by both spread panels; showSpreadLayout rewrites its gravity, x and
     * y before each update.
     */
    private WindowManager.LayoutParams spreadLayoutParams;
    /**
     * Content of whichever spread panel was shown last; hideSpreadLayout animates it, so it is
     * null until showSpreadLayout runs.
     */
    private SpreadLinearLayout spreadLayout;
    private ViewGroup spreadLeft;
    private ViewGroup spreadRight;
    /**
     * One params object shared by all six bubbles. updateMessagePosition mutates it before each
     * updateViewLayout, so only the bubble updated last matches its values.
     */
    private WindowManager.LayoutParams messageLayoutParams;
    private View menuView;
    /**
     * View inside the current spread panel that the scale animation pulses; set by
     * showSpreadLayout.
     */
    private View messageView;
    /**
     * Every set started by startScaleAnimation, kept so stopScaleAnimation can cancel all of them.
     */
    private List<AnimatorSet> animatorSets = new ArrayList();
    /**
     * Six bubble layouts, one per placement: the plain left and right ones, plus top and bottom
     * variants for each side used at adsorbed corners.
     */
    private ViewGroup messageLeft;
    private ViewGroup messageRight;
    private ViewGroup messageLeftTop;
    private ViewGroup messageLeftBottom;
    private ViewGroup messageRightTop;
    private ViewGroup messageRightBottom;

    /**
     * position is a fraction of screen height for the icon's starting y; values outside (0, 1] put
     * it at the top. For example, 0.5 on a 1920-pixel-high screen gives y = 960.
     */
    public FloatViewGroup(FloatView handler, Context context, WindowManager windowManager, AbstractFloatView.Direction direction, float position) {
        super(handler);
        this.context = context;
        this.windowManager = windowManager;
        initScreenSize(context);
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview"), null);
        firstIcon = rootView.findViewById(ResourceHelper.getResourceId(context, "floatViewBg1", "id"));
        secondIcon = rootView.findViewById(ResourceHelper.getResourceId(context, "floatViewBg2", "id"));
        thirdIcon = rootView.findViewById(ResourceHelper.getResourceId(context, "floatViewBg3", "id"));

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
        // With LEFT|TOP gravity, x = screenWidth places the icon against the right edge and 0
        // against the left.
        layoutParams.x = ((direction == AbstractFloatView.Direction.RIGHT)? screenWidth : 0);

        if(position <=0 || position >1.0f)
        {
            layoutParams.y = 0;
        }else{
            layoutParams.y = (int)(screenHeight * position);
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        spreadLayoutParams = new WindowManager.LayoutParams();
        spreadLayoutParams.format = PixelFormat.RGBA_8888;
        spreadLayoutParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        spreadLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // FILL_PARENT width lets the panel span the screen; the panel's own content and padding
        // decide what shows.
        spreadLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        spreadLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        spreadLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;


        spreadRight = (ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_spread_right"), null);
        // Both panels are added now with the same params and are later shown by visibility and
        // updateViewLayout, never added again.
        windowManager.addView(spreadRight, spreadLayoutParams);
        spreadLeft = (ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_spread_left"), null);
        windowManager.addView(spreadLeft, spreadLayoutParams);

        messageLayoutParams = new WindowManager.LayoutParams();
        messageLayoutParams.format = PixelFormat.RGBA_8888;
        messageLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        messageLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Every bubble has a fixed 215 x 50 dp size, converted to pixels for the current density.
        messageLayoutParams.width = DensityUtil.dipToPx(context,215);
        messageLayoutParams.height = DensityUtil.dipToPx(context,50);
        messageLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        messageLeft = (ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left"), null);
        windowManager.addView(messageLeft, messageLayoutParams);

        messageRight = (ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right"), null);
        windowManager.addView(messageRight, messageLayoutParams);

        messageLeftTop = (ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left_top"), null);
        windowManager.addView(messageLeftTop, messageLayoutParams);

        messageLeftBottom = (ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left_bottom"), null);
        windowManager.addView(messageLeftBottom, messageLayoutParams);

        messageRightTop = (ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right_top"), null);
        windowManager.addView(messageRightTop, messageLayoutParams);

        messageRightBottom = (ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right_bottom"), null);
        windowManager.addView(messageRightBottom, messageLayoutParams);

        // Posts message code 4 to the float view's handler and then schedules the tip display. The
        // same code 4 is removed whenever a bubble update throws.
        this.floatView.getHandler().sendMessage(this.floatView.getHandler().obtainMessage(4));
        this.floatView.sendMessageTipShowMsg(this.floatView.getHandler());

    }

    /**
     * Makes messageView visible and starts a looping set that scales it in X and Y together. Each
     * call adds one more set to animatorSets, and stopScaleAnimation cancels all of them.
     * messageView must already be set by showSpreadLayout.
     */
    public final void startScaleAnimation() {
        List<View> targets = new ArrayList<View>(2);
        targets.add(messageView);
        messageView.setVisibility(View.VISIBLE);

        for (Iterator<View> iterator = targets.iterator(); iterator.hasNext();) {
            View view = iterator.next();


            AnimatorSet ota = new AnimatorSet();

            // The five keyframes are spread evenly over the 1000 ms cycle, giving four 250 ms
            // segments: 1.0 to 1.2, back to 1.0, out to 2.02, back to 1.0.
            ObjectAnimator scaleXvalue = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0F, 1.2F,1.0F, 2.02F , 1.0F});
            ObjectAnimator scaleYvalue = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0F, 1.2F,1.0F, 2.02F , 1.0F});
            FloatViewGroup.configureAnimator(scaleXvalue);
            FloatViewGroup.configureAnimator(scaleYvalue);
            ota.play(scaleXvalue).with(scaleYvalue);
            ota.start();

            animatorSets.add(ota);
        }
    }

    public final void stopScaleAnimation() {
        for(AnimatorSet animatorSet : animatorSets)
        {
            animatorSet.cancel();
        }
        // Clearing after cancel keeps a later stop from cancelling the same sets again.
        animatorSets.clear();
        messageView.setVisibility(View.GONE);
    }

    /**
     * With INFINITE repeat and RESTART mode, the animation replays its 1000 ms cycle from the
     * first keyframe until it is cancelled.
     */
    private static void configureAnimator(ObjectAnimator animator) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(1000L);
    }

    /**
     * Only mutates the shared params; the caller must still pass them to updateViewLayout for the
     * bubble to move.
     */
    private void setMessageLayoutParams(int gravity, int x, int y) {
        messageLayoutParams.gravity = gravity;
        messageLayoutParams.x = x;
        messageLayoutParams.y = y;
    }

    /**
     * Fills messageLayoutParams for the current placement. When inactive, the bubble sits ai_x (47
     * dp) in from the icon's side at the icon's y. Otherwise, edge locations put it beside the
     * icon at x = rootView width. Top corners drop it by the bubble's height. Bottom corners lift
     * it by bubble plus icon height, and by 5 px more on the left. For example, with y = 1800,
     * bubble 150 and icon 120, LEFT_BOTTOM gives 1525 and RIGHT_BOTTOM gives 1530. A location
     * matching none of these leaves the previous values. getHeight reads 0 before layout.
     */
    private void updateMessagePosition(AbstractFloatView.Direction direction) {
        int ai_x = DensityUtil.dipToPx(context, 47);
        if (FloatView.sCurrentState == AbstractFloatView.StateType.INACTIVE_STATE) {
            setMessageLayoutParams(direction == AbstractFloatView.Direction.RIGHT ? Gravity.TOP | Gravity.RIGHT : Gravity.LEFT|Gravity.TOP , ai_x, layoutParams.y);
        } else {
            AbstractFloatView.Location location = floatView.getAdsorbState().getLocation();
            if(location == AbstractFloatView.Location.LEFT_TOP)
                setMessageLayoutParams(Gravity.LEFT|Gravity.TOP, 0, layoutParams.y + messageLeftTop.getHeight());
            if(location == AbstractFloatView.Location.LEFT_EDGE)
                setMessageLayoutParams(Gravity.LEFT|Gravity.TOP, rootView.getWidth(), layoutParams.y);
            if(location == AbstractFloatView.Location.LEFT_BOTTOM)
                setMessageLayoutParams(Gravity.LEFT|Gravity.TOP, 0, layoutParams.y - messageLeftBottom.getHeight() - rootView.getHeight() - 5);
            if(location == AbstractFloatView.Location.RIGHT_TOP)
                setMessageLayoutParams(Gravity.RIGHT|Gravity.TOP, 0, layoutParams.y + messageRightTop.getHeight());
            if(location == AbstractFloatView.Location.RIGHT_EDGE)
                setMessageLayoutParams(Gravity.RIGHT|Gravity.TOP, rootView.getWidth(), layoutParams.y);
            if(location == AbstractFloatView.Location.RIGHT_BOTTOM)
                setMessageLayoutParams(Gravity.RIGHT|Gravity.TOP, 0, layoutParams.y - messageRightBottom.getHeight() - rootView.getHeight() );
        }
    }

    /**
     * Chooses the bubble and background name from the state and direction, or from the adsorb
     * Location when not inactive; RIGHT_EDGE and any unlisted location fall to the right bubble.
     * The method then fills the icon, title and content and moves the bubble window.
     */
    protected final void showMessage(AbstractFloatView.Direction direction, MessageBean message) {
        // type 8 messages use the yellow background and red title
        boolean isRegularMessage = (message.getType() != 8);

        ViewGroup currentMessageLayout;
        String messageBgName;
        if (FloatView.sCurrentState == AbstractFloatView.StateType.INACTIVE_STATE)
        {
            if (direction == AbstractFloatView.Direction.RIGHT) {
                currentMessageLayout = messageRight;
                messageBgName = (isRegularMessage)?"lib_floatwindows_bg_right":"lib_floatwindows_bg_right_yellow";
            } else {
                currentMessageLayout = messageLeft;
                messageBgName =  (isRegularMessage)?"lib_floatwindows_bg_left":"lib_floatwindows_bg_left_yellow";
            }

        }else{
            AbstractFloatView.Location location = floatView.getAdsorbState().getLocation();
            if(location== AbstractFloatView.Location.LEFT_TOP)
            {
                currentMessageLayout = messageLeftTop;
                messageBgName =  (isRegularMessage)?"lib_floatwindows_bg_top":"lib_floatwindows_bg_top_yellow";
            }
            else if(location== AbstractFloatView.Location.LEFT_BOTTOM)
            {
                currentMessageLayout = messageLeftBottom;
                messageBgName =  (isRegularMessage)?"lib_floatwindows_bg_bottom":"lib_floatwindows_bg_bottom_yellow";
            }
            else if(location== AbstractFloatView.Location. LEFT_EDGE)
            {
                currentMessageLayout = messageLeft;
                messageBgName =  (isRegularMessage)?"lib_floatwindows_bg_left":"lib_floatwindows_bg_left_yellow";
            }
            else if(location== AbstractFloatView.Location.RIGHT_TOP)
            {
                currentMessageLayout = messageRightTop;
                messageBgName =  (isRegularMessage)?"lib_floatwindows_bg_top_right":"lib_floatwindows_bg_top_right_yellow";
            }
            else if(location== AbstractFloatView.Location. RIGHT_BOTTOM)
            {
                currentMessageLayout = messageRightBottom;
                messageBgName =  (isRegularMessage)?"lib_floatwindows_bg_bottom_right":"lib_floatwindows_bg_bottom_right_yellow";
            }else{
                currentMessageLayout = messageRight;
                messageBgName =  (isRegularMessage)?"lib_floatwindows_bg_right":"lib_floatwindows_bg_right_yellow";
            }
        }

        View messageContentLayout = (View)currentMessageLayout.findViewById(ResourceHelper.getViewId(context, "message_content"));
        // setBackgroundResource can replace the view's padding with the new drawable's own
        // padding, so the padding is saved first and restored after the swap.
        int paddingTop = messageContentLayout.getPaddingTop();
        int paddingBottom = messageContentLayout.getPaddingBottom();
        int paddingLeft = messageContentLayout.getPaddingLeft();
        int paddingRight = messageContentLayout.getPaddingRight();
        messageContentLayout.setBackgroundResource(ResourceHelper.getDrawableId(context, messageBgName));
        messageContentLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        if (currentMessageLayout != null) {
            ImageView tip_icon = (ImageView)currentMessageLayout.findViewById(ResourceHelper.getViewId(context, "tip_icon"));
            // The bubble layouts are reused across messages, so the icon is hidden when there is
            // no URL rather than left showing an earlier message's image.
            if (!StringUtil.isEmpty(message.getIconUrl())) {
                tip_icon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(context).showHead(tip_icon, message.getIconUrl());
            } else {
                tip_icon.setVisibility(View.GONE);
            }
            ((TextView)currentMessageLayout.findViewById(ResourceHelper.getViewId(context, "title"))).setText(message.getTitle());
            // The colour is set in both branches because a reused title would otherwise keep the
            // colour of the previous message type.
            if(!isRegularMessage)
            {
                ((TextView)currentMessageLayout.findViewById(ResourceHelper.getViewId(context, "title"))).setTextColor(Color.parseColor("#D45C51"));
            }else{
                ((TextView)currentMessageLayout.findViewById(ResourceHelper.getViewId(context, "title"))).setTextColor(Color.parseColor("#242424"));
            }
            ((TextView)currentMessageLayout.findViewById(ResourceHelper.getViewId(context, "content"))).setText(message.getContent());

            // Position is computed first so the update below uses it. Regular messages also open
            // the spread panel and start the pulse; type 8 messages only show the bubble.
            updateMessagePosition(direction);
            if(isRegularMessage)
            {
                showSpreadLayoutAndScale();
            }
            // updateViewLayout throws IllegalArgumentException when the view is not attached to
            // the window manager, for example after removeMessageWindows; the pending message code
            // 4 is then dropped.
            try {
                windowManager.updateViewLayout(currentMessageLayout, messageLayoutParams);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                floatView.getHandler().removeMessages(4);
            }
        }
    }

    /**
     * Recomputes the bubble position and re-applies it to the bubble that matches the current
     * state, so the bubble follows the icon after it moves. The mapping here lists RIGHT_EDGE
     * explicitly.
     */
    @Override
    public final void onReset() {
            // Only runs once the root view has been inflated.
            if (rootView != null) {
                updateMessagePosition(floatView.mCurrentDirection);
                try {
                    ViewGroup currentMessageLayout;
                    AbstractFloatView.Direction direction = floatView.mCurrentDirection;
                    if (FloatView.sCurrentState == AbstractFloatView.StateType.INACTIVE_STATE)
                    {
                        currentMessageLayout = (direction == AbstractFloatView.Direction.RIGHT) ? messageRight : messageLeft;
                    }else{
                        AbstractFloatView.Location location = floatView.getAdsorbState().getLocation();
                        if( location== AbstractFloatView.Location.LEFT_TOP)
                        {
                            currentMessageLayout = messageLeftTop;
                        }
                        else if(location== AbstractFloatView.Location.LEFT_EDGE)
                        {
                            currentMessageLayout = messageLeft;
                        }
                        else if(location== AbstractFloatView.Location.LEFT_BOTTOM)
                        {
                            currentMessageLayout = messageLeftBottom;
                        }
                        else if(location== AbstractFloatView.Location. RIGHT_TOP)
                        {
                            currentMessageLayout = messageRightTop;
                        }
                        else if(location== AbstractFloatView.Location. RIGHT_EDGE)
                        {
                            currentMessageLayout = messageRight;
                        }
                        else if(location== AbstractFloatView.Location. RIGHT_BOTTOM)
                        {
                            currentMessageLayout = messageRightBottom;
                        }else{
                            currentMessageLayout = null;
                        }

                    }
                    windowManager.updateViewLayout(currentMessageLayout, messageLayoutParams);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    floatView.getHandler().removeMessages(4);
                }
            }
    }

    @Override
    public final boolean canDismiss() {
        return menuView != null;
    }

    @Override
    public final ViewGroup getRootView() {
        return rootView;
    }

    /**
     * Only panels still attached, with a non-null parent, are removed, so a second call does
     * nothing. removeViewImmediate detaches them synchronously.
     */
    public final void removeSpreadWindows() {
        if (spreadLeft.getParent() != null) {
            windowManager.removeViewImmediate(spreadLeft);
        }
        if (spreadRight.getParent() != null) {
            windowManager.removeViewImmediate(spreadRight);
        }
    }

    /**
     * Same attached-only check as removeSpreadWindows, applied to all six bubbles.
     */
    public final void removeMessageWindows() {
        if (messageLeft.getParent() != null) {
            windowManager.removeViewImmediate(messageLeft);
        }
        if (messageRight.getParent() != null) {
            windowManager.removeViewImmediate(messageRight);
        }
        if (messageLeftTop.getParent() != null) {
            windowManager.removeViewImmediate(messageLeftTop);
        }
        if (messageLeftBottom.getParent() != null) {
            windowManager.removeViewImmediate(messageLeftBottom);
        }
        if (messageRightTop.getParent() != null) {
            windowManager.removeViewImmediate(messageRightTop);
        }
        if (messageRightBottom.getParent() != null) {
            windowManager.removeViewImmediate(messageRightBottom);
        }

    }

    /**
     * Plays a 500 ms translate by the given deltas. With fillAfter false, the view is drawn back
     * at its laid-out spot when the animation ends. The end callback then reskins the icon and
     * switches to the adsorb state.
     */
    public final void slideView(View view, float deltaX, final float deltaY, final AdsorbState.BitmapClipper bitmapFilter) {
        TranslateAnimation animation = new TranslateAnimation(0.0F, deltaX, 0.0F, deltaY);
        animation.setDuration(500L);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {

            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // Decodes the normal logo again on each call and passes it through
                // bitmapFilter.clip, so the icon gets the clipped shape chosen by the caller.
                Bitmap float_bitmap = BitmapFactory.decodeResource(context.getResources(), ResourceHelper.getDrawableId(context,"lib_floatview_logo_normal"));
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmapFilter.clip(float_bitmap));
                floatView.getFloatView().setBackgroundDrawable(drawable);

                floatView.setState(floatView.getAdsorbState());
                // Only Y is tracked: mCurrentY gains the translation's end minus start (deltaY -
                // 0), while deltaX is not recorded.
                floatView.mCurrentY += (deltaY - 0.0F);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Shows the panel on the given side, anchored at x = 0 and the icon's y. It stores
     * spreadLayout and messageView for later calls, syncs the optional items with FloatView's
     * flags, and re-applies both windows. The padding then slides from -spreadWidth to 0 over 500
     * ms; for example, with width 600, from -600 to 0.
     */
    public final void showSpreadLayout(AbstractFloatView.Direction direction) {

        if (spreadWidth == 0) spreadWidth = spreadLeft.getWidth();

        ViewGroup currentSpreadLayout = (direction == AbstractFloatView.Direction.RIGHT) ? spreadRight : spreadLeft;
        currentSpreadLayout.setVisibility(View.VISIBLE);
        spreadLayoutParams.gravity = (direction == AbstractFloatView.Direction.RIGHT) ? Gravity.TOP | Gravity.RIGHT : Gravity.TOP | Gravity.LEFT;
        spreadLayoutParams.x = 0;
        spreadLayoutParams.y = layoutParams.y;

        spreadLayout  = (SpreadLinearLayout)currentSpreadLayout.findViewById(ResourceHelper.getViewId(context, "spread_content"));

        messageView = spreadLayout.getMessageView();

        View kefuLayout = (View)spreadLayout.findViewWithTag("kefu_item_tag");
        View communityLayout = (View)spreadLayout.findViewWithTag("community_item_tag");
        // The kefu item is only changed, and the change logged, when its visibility differs from
        // the flag; the community item is set on every call.
        if(kefuLayout.getVisibility() != (FloatView.isShowKefuMenu()?View.VISIBLE:View.GONE)){
            Logger2.debug("FloatViewGroup", "showSpreadLayout()   change spreadLayout Item!");
            kefuLayout.setVisibility(FloatView.isShowKefuMenu()?View.VISIBLE:View.GONE);
        }
        if(!FloatView.isShowCommunityMenu()){
            communityLayout.setVisibility(View.GONE);
        }else{
            communityLayout.setVisibility(View.VISIBLE);
        }
        windowManager.updateViewLayout(currentSpreadLayout, spreadLayoutParams);
        windowManager.updateViewLayout(rootView, layoutParams);

        // ObjectAnimator resolves the property name to a setPaddingRight or setPaddingLeft setter
        // on the target. The padding on the side away from the screen edge is animated, so the
        // content slides out from that edge.
        ObjectAnimator animator = ObjectAnimator.ofInt(spreadLayout, (direction == AbstractFloatView.Direction.LEFT) ? "paddingRight" : "paddingLeft",
                new int[]{-spreadWidth, 0});
        animator.setDuration(500L);
        animator.start();
    }

    /**
     * showMessage calls this for regular messages. The order matters: startScaleAnimation needs
     * the messageView that showSpreadLayout sets.
     */
    private void showSpreadLayoutAndScale() {
        showSpreadLayout(floatView.mCurrentDirection);
        startScaleAnimation();
    }

    /**
     * Runs the slide-in in reverse, 0 to -spreadWidth, on the spreadLayout from the last
     * showSpreadLayout call. It must follow showSpreadLayout.
     */
    public final void hideSpreadLayout(AbstractFloatView.Direction direction) {
        ObjectAnimator animator = ObjectAnimator.ofInt(spreadLayout,
                direction == AbstractFloatView.Direction.LEFT ? "paddingRight" : "paddingLeft",
                new int[]{0, -spreadWidth});
        animator.setDuration(500L);
        animator.start();
        // The listener is added right after start, before any frame runs, so its end callback
        // still fires. On end it hides both panels, moves the float view to the active fold-menu
        // state and allows touch again.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                if (rootView != null) {
                    spreadLeft.setVisibility(View.GONE);
                    spreadRight.setVisibility(View.GONE);

                    floatView.setState(floatView.getActiveFoldMenuState());
                    floatView.setCanTouch(true);
                } else {
                    Logger2.warn("FloatViewGroup", "AbstractFloatViewGroup---mFloatViewGroup is null.");
                }
            }
        });
    }
}
