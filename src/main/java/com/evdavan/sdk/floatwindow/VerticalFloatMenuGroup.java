/*
 * Builds and drives the floating ball's extra windows: the ball's root window, six spread-menu
 * windows (left or right side, at top, center or bottom) and six message-bubble windows. The
 * constructor adds all twelve extra windows to the WindowManager up front; later calls only switch
 * their visibility and move them with updateViewLayout. The spread windows share the spreadParams
 * object and the bubbles share messageParams, so each show call first rewrites the shared params
 * and then applies them to the one window it picked. Which window is picked depends on
 * FloatView.sCurrentState, the ball's side, and the location from the floatView's adsorb state.
 * showSpreadLayout sets messageView, so it must run before startScaleAnimation or
 * stopScaleAnimation.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import java.util.List;

/**
 * Inherits context, windowManager, rootView, layoutParams, floatView, the icon fields and the
 * screen size from BaseFloatViewGroup; this class fills them in its constructor.
 */
public final class VerticalFloatMenuGroup extends BaseFloatViewGroup {
	private final int bigViewSize;
	private SpreadVerticalLayout spreadLayout;
	private View spreadView;
	private View messageView;
	private WindowManager.LayoutParams spreadParams;
	private WindowManager.LayoutParams messageParams;
	private ViewGroup leftTopWindow;
	private ViewGroup leftCenterWindow;
	private ViewGroup leftBottomWindow;
	private ViewGroup rightTopWindow;
	private ViewGroup rightCenterWindow;
	private ViewGroup rightBottomWindow;
	private ViewGroup messageLeft;
	private ViewGroup messageRight;
	private ViewGroup messageLeftTop;
	private ViewGroup messageLeftBottom;
	private ViewGroup messageRightTop;
	private ViewGroup messageRightBottom;
	/**
	 * Holds every AnimatorSet started by startScaleAnimation, so stopScaleAnimation can cancel all
	 * of them, including sets left over from earlier calls.
	 */
	private List<AnimatorSet> animators2 = new ArrayList<>();
	
	/**
	 * The ratio is the ball's vertical position as a fraction of screen height, and the direction
	 * picks the screen edge the ball starts on.
	 */
	public VerticalFloatMenuGroup(VerticalFloatView verticalFloatView, Context context, WindowManager windowManager, AbstractFloatView.Direction direction, float ratio) {
		super(verticalFloatView);
		this.context = context;
		this.windowManager = windowManager;
		// This must run before the layout params below, because the starting x and y are read from
		// screenWidth and screenHeight.
		initScreenSize(context);
		this.rootView = ((RelativeLayout)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview"), null));
		this.firstIcon = rootView.findViewById(ResourceHelper.getResourceId(context, "floatViewBg1", "id"));
		this.secondIcon = rootView.findViewById(ResourceHelper.getResourceId(context, "floatViewBg2", "id"));
		this.thirdIcon = rootView.findViewById(ResourceHelper.getResourceId(context, "floatViewBg3", "id"));
		this.layoutParams = new WindowManager.LayoutParams();
		this.layoutParams.format = 1;
		this.layoutParams.type = 1000;
		this.layoutParams.flags = 8;
		// Gravity 51 is TOP | LEFT (48 | 3), so x and y count from the top-left corner of the
		// screen.
		this.layoutParams.gravity = 51;
		// With top-left gravity, the RIGHT direction puts x at the full screen width, which pushes
		// the ball to the right edge, and LEFT puts it at 0.
		this.layoutParams.x = (direction == AbstractFloatView.Direction.RIGHT ? this.screenWidth : 0);
		// A ratio outside (0, 1] sends the ball to the top. Otherwise y is the ratio times screen
		// height: a ratio of 0.25 on a 1920 px screen gives y = 480.
		if ((ratio <= 0.0F) || (ratio > 1.0F)) {
			this.layoutParams.y = 0;
		} else {
			this.layoutParams.y = ((int)(this.screenHeight * ratio));
		}
		// -2 is WRAP_CONTENT, so the ball's window takes the size of the inflated layout.
		this.layoutParams.width = -2;
		this.layoutParams.height = -2;
		this.layoutParams.softInputMode = 16;
		
		// This single params object is used to add all six spread windows, so they all start at
		// the same place. showSpreadLayout later moves only the window it shows.
		this.spreadParams = new WindowManager.LayoutParams();
		this.spreadParams.format = 1;
		this.spreadParams.type = 1000;
		this.spreadParams.flags = 8;
		// The width is fixed at 78 dp. The height comes from the current menu count, and
		// showSpreadLayout computes it again each time it runs.
		this.spreadParams.width = DensityUtil.dip2px(this.context, 78);
		this.spreadParams.height = getSpreadHeight();
		this.spreadParams.softInputMode = 16;
		
		// Only the top and bottom variants get an arrow margin. The center windows keep the arrow
		// placement set in their layouts.
		this.leftTopWindow = ((ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_windows_left_top"), null));
		setArrowMargin(this.leftTopWindow, true);
		windowManager.addView(this.leftTopWindow, this.spreadParams);
		this.leftCenterWindow = ((ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_windows_left_center"), null));
		windowManager.addView(this.leftCenterWindow, this.spreadParams);
		this.leftBottomWindow = ((ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_windows_left_bottom"), null));

		setArrowMargin(this.leftBottomWindow, false);
		windowManager.addView(this.leftBottomWindow, this.spreadParams);
		this.rightTopWindow = ((ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_windows_right_top"), null));
		setArrowMargin(this.rightTopWindow, true);
		windowManager.addView(this.rightTopWindow, this.spreadParams);
		this.rightCenterWindow = ((ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_windows_right_center"), null));
		windowManager.addView(this.rightCenterWindow, this.spreadParams);
		this.rightBottomWindow = ((ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_windows_right_bottom"), null));
		setArrowMargin(this.rightBottomWindow, false);
		windowManager.addView(this.rightBottomWindow, this.spreadParams);
		
		this.messageParams = new WindowManager.LayoutParams();
		this.messageParams.format = 1;
		this.messageParams.type = 1000;
		this.messageParams.flags = 8;
		this.messageParams.width = DensityUtil.dip2px(context, 215);
		this.messageParams.height = DensityUtil.dip2px(context, 50);
		this.messageParams.softInputMode = 16;
		
        // The six bubbles all share messageParams, which is 215 x 50 dp. Their gravity and offsets
        // are set later by updateMessagePosition before each updateViewLayout.
        this.messageLeft = ((ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left"), null));
        windowManager.addView(this.messageLeft, messageParams);
        this.messageRight = ((ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right"), null));
        windowManager.addView(this.messageRight, this.messageParams);
        this.messageLeftTop = ((ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left_top"), null));
        windowManager.addView(this.messageLeftTop, this.messageParams);
        this.messageLeftBottom = ((ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left_bottom"), null));
        windowManager.addView(this.messageLeftBottom, this.messageParams);
        this.messageRightTop = ((ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right_top"), null));
        windowManager.addView(this.messageRightTop, this.messageParams);
        this.messageRightBottom = ((ViewGroup)LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right_bottom"), null));
        windowManager.addView(this.messageRightBottom, this.messageParams);
		
		
		// This posts message code 4 to the float view's handler. The same code is removed from the
		// handler whenever a bubble update fails with IllegalArgumentException.
		this.floatView.getHandler().sendMessage(this.floatView.getHandler().obtainMessage(4));
		this.floatView.sendMessageTipShowMsg(this.floatView.getHandler());
		Resources resources = this.context.getResources();
		// bigViewSize becomes the horizontal offset of the spread windows in showSpreadLayout.
		this.bigViewSize = resources.getDimensionPixelSize(resources.getIdentifier("lib_big_floatview_size", "dimen", this.context.getPackageName()));
	}
	
	/**
	 * 对消息视图执行缩放动画
	 */
	public final void startScaleAnimation() {
		
		// Only messageView goes into the list. The loop still gives each view its own AnimatorSet
		// and records it.
		List<View> scaleViews = new ArrayList<>(2);
		scaleViews.add(messageView);
		messageView.setVisibility(View.VISIBLE);
		
		for (View v : scaleViews) {
			AnimatorSet animatorSet = new AnimatorSet();
			
			// Both axes share the keyframes 1 → 1.2 → 1 → 2.02 → 1, spread over one 1000 ms cycle.
			// Every cycle therefore ends at normal size, so the RESTART repeat has no visible
			// jump.
			ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(v, "scaleX", new float[] { 1.0F, 1.2F, 1.0F, 2.02F, 1.0F });
			ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(v, "scaleY", new float[] { 1.0F, 1.2F, 1.0F, 2.02F, 1.0F });
			
			configureAnimator(scaleAnimatorX);
			configureAnimator(scaleAnimatorY);
			
			animatorSet.play(scaleAnimatorX).with(scaleAnimatorY);
			animatorSet.start();
			// The set repeats forever, so keeping it here is the only way stopScaleAnimation can
			// reach it later.
			animators2.add(animatorSet);
		}
	}
	/**
	 * Cancels every recorded set, clears the list so a second call does nothing, and hides
	 * messageView, which startScaleAnimation had made visible.
	 */
	public final void stopScaleAnimation() {
		for (AnimatorSet animatorSet : animators2) {
			animatorSet.cancel();
		}
		animators2.clear();
		messageView.setVisibility(View.GONE);
	}
	
	/**
	 * Loops forever with RESTART and a 1 s duration. Both scale axes get the same settings, so
	 * they stay in step.
	 */
	private static void configureAnimator(ObjectAnimator animator) {
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setDuration(1000L);
	}
	
	private int getSpreadHeight() {
		int menuNum = FloatView.getFloatViewMenuNum();
		// Each menu row takes 36 dp, with 1 dp between rows and 4 dp in total added. For example,
		// 3 menus give 36*3 + 2 + 4 = 114 dp, and 1 menu gives 40 dp.
		return DensityUtil.dip2px(this.context, 36 * menuNum + (menuNum - 1) + 4);
	}
	
	/**
	 * The top variants get a 20 dp top margin on the arrow and the bottom variants a 21 dp bottom
	 * margin. If the layout has no view with id "arrow", nothing changes.
	 */
	private void setArrowMargin(final ViewGroup decorView, final boolean top) {
		final View arrow = decorView.findViewById(ResourceHelper.getViewId(this.context, "arrow"));
		int top_margin = DensityUtil.dip2px(this.context, top ? 20 : 21);
		if (arrow != null) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)arrow.getLayoutParams();
			params.setMargins(0, top ? top_margin : 0, 0, top ? 0 : top_margin);
			arrow.setLayoutParams(params);
		}
	}
	
	/**
	 * 设置消息视图布局位置
	 */
	private void setMessageLayoutParams(int gravity, int x, int y) {
		this.messageParams.gravity = gravity;
		this.messageParams.x = x;
		this.messageParams.y = y;
	}
	
	/**
	 * 更新消息提示位置
	 */
	private void updateMessagePosition(AbstractFloatView.Direction currentDirection) {
        // This only writes messageParams. The caller still has to apply them with updateViewLayout
        // on the chosen bubble window.
        final AbstractFloatView.Location loc;
		// When the ball is inactive, the bubble sits 47 dp in from the ball's edge, level with the
		// ball's y. The gravity follows the side, so x counts from the right edge when the ball is
		// on the right.
		if (FloatView.sCurrentState == AbstractFloatView.StateType.INACTIVE_STATE) {
            setMessageLayoutParams(currentDirection == AbstractFloatView.Direction.RIGHT ? 
            		Gravity.TOP | Gravity.RIGHT : Gravity.TOP | Gravity.LEFT, DensityUtil.dip2px(context, 47), layoutParams.y);
        } else {
        	// These checks are separate ifs, not else-if. Only one location can match, and a
        	// location not listed here leaves messageParams unchanged from the last call.
        	loc = this.floatView.getAdsorbState().getLocation();
        	// At a top corner the bubble moves down by its own measured height. getHeight is 0
        	// until that window has been laid out, so the offset can be 0 the first time.
        	if (loc == AbstractFloatView.Location.LEFT_TOP) {
                setMessageLayoutParams(Gravity.TOP | Gravity.LEFT, 0, layoutParams.y + messageLeftTop.getHeight());
            }
            if (loc == AbstractFloatView.Location.LEFT_EDGE) {
                setMessageLayoutParams(Gravity.TOP | Gravity.LEFT, rootView.getWidth(), layoutParams.y);
            }
            if (loc == AbstractFloatView.Location.LEFT_BOTTOM) {
                // At the left bottom corner the bubble goes above the ball. Its y is pulled up by
                // the bubble's height, the ball's height and a further 5. For example, y 1500,
                // bubble 150 and ball 60 give 1290.
                setMessageLayoutParams(Gravity.TOP | Gravity.LEFT, 0, layoutParams.y - messageLeftBottom.getHeight() - rootView.getHeight() - 5);
            }
            if (loc == AbstractFloatView.Location.RIGHT_TOP) {
                setMessageLayoutParams(Gravity.TOP | Gravity.RIGHT, 0, layoutParams.y + messageRightTop.getHeight());
            }
            if (loc == AbstractFloatView.Location.RIGHT_EDGE) {
                setMessageLayoutParams(Gravity.TOP | Gravity.RIGHT, rootView.getWidth(), layoutParams.y);
            }
            if (loc == AbstractFloatView.Location.RIGHT_BOTTOM) {
                // This works like the left-bottom case, but without the extra 5.
                setMessageLayoutParams(Gravity.TOP | Gravity.RIGHT, 0, layoutParams.y - messageRightBottom.getHeight() - rootView.getHeight());
            }
        }
	}
	
	/**
	 * Picks the bubble window and background for the ball's state and location, fills in the icon,
	 * title and text, moves the bubble, and applies messageParams to it.
	 */
	protected final void showMessage(final AbstractFloatView.Direction currentDirection, final MessageBean message) {
		final int msgType = message.getCategory();
		final String bgImageRes;
		// Category 8 is the only one treated differently. It gets the yellow backgrounds, the red
		// title color, and no auto-hide.
		final boolean isKefu = (msgType != 8);
		ViewGroup parentView = null;
		// The bubble choice here must match the one in onReset, so that a reset moves the same
		// window that showMessage filled.
		if (FloatView.sCurrentState == AbstractFloatView.StateType.INACTIVE_STATE) {
			if (currentDirection == AbstractFloatView.Direction.RIGHT) {
				parentView = messageRight;
				bgImageRes = isKefu ? "lib_floatwindows_bg_right" : "lib_floatwindows_bg_right_yellow";
			} else {
				parentView = messageLeft;
				bgImageRes = isKefu ? "lib_floatwindows_bg_left" : "lib_floatwindows_bg_left_yellow";
			}
        } else {
        	// Any location other than the five named ones, including RIGHT_EDGE, falls to the
        	// final else and uses the right-side bubble.
        	AbstractFloatView.Location loc = this.floatView.getAdsorbState().getLocation();
        	if (loc == AbstractFloatView.Location.LEFT_TOP) {
        		parentView = messageLeftTop;
        		bgImageRes = isKefu ? "lib_floatwindows_bg_top" : "lib_floatwindows_bg_top_yellow";
        	} else if (loc == AbstractFloatView.Location.LEFT_BOTTOM) {
        		parentView = messageLeftBottom;
        		bgImageRes = isKefu ? "lib_floatwindows_bg_bottom" : "lib_floatwindows_bg_bottom_yellow";
        	} else if (loc == AbstractFloatView.Location.LEFT_EDGE) {
        		parentView = messageLeft;
        		bgImageRes = isKefu ? "lib_floatwindows_bg_left" : "lib_floatwindows_bg_left_yellow";
        	} else if (loc == AbstractFloatView.Location.RIGHT_TOP) {
        		parentView = messageRightTop;
        		bgImageRes = isKefu ? "lib_floatwindows_bg_top_right" : "lib_floatwindows_bg_top_right_yellow";
        	} else if (loc == AbstractFloatView.Location.RIGHT_BOTTOM) {
        		parentView = messageRightBottom;
        		bgImageRes = isKefu ? "lib_floatwindows_bg_bottom_right" : "lib_floatwindows_bg_bottom_right_yellow";
        	} else {
        		parentView = messageRight;
        		bgImageRes = isKefu ? "lib_floatwindows_bg_right" : "lib_floatwindows_bg_right_yellow";
        	}
        }
		
		View contentView = parentView.findViewById(ResourceHelper.getViewId(context, "message_content"));
		// The padding is saved before the background changes. setBackgroundResource can replace
		// the view's padding with the drawable's padding, and setPadding puts the saved values
		// back.
		int top = contentView.getPaddingTop(), bottom = contentView.getPaddingBottom(),
	            left = contentView.getPaddingLeft(), right = contentView.getPaddingRight();
		contentView.setBackgroundResource(ResourceHelper.getDrawableId(context, bgImageRes));
		contentView.setPadding(left, top, right, bottom);
		if (parentView != null) {
			contentView = parentView.findViewById(ResourceHelper.getViewId(context, "message_content"));
			ImageView iconImage = (ImageView) parentView.findViewById(ResourceHelper.getViewId(context, "tip_icon"));
			//设置消息头像
			
			if (!StringUtil.isEmpty(message.getIconUrl())) {
			    // The icon is shown and loaded only when the message has a non-empty icon URL.
			    // Otherwise it is GONE, so a previous message's icon does not linger.
			    iconImage.setVisibility(View.VISIBLE);
		        ImageLoader.getInstance(context).showHead(iconImage, message.getIconUrl());
		        
			} else {
			    iconImage.setVisibility(View.GONE);
			}
			
			TextView titleText = (TextView) parentView.findViewById(ResourceHelper.getViewId(context, 
					"title"));
			titleText.setText(message.getTitle());
			// The title is looked up again by id for the color. It is the same view as titleText.
			if (msgType == 8) {
				((TextView)parentView.findViewById(ResourceHelper.getViewId(context, "title"))).setTextColor(Color.parseColor("#D45C51"));
            } else {
            	((TextView)parentView.findViewById(ResourceHelper.getViewId(context, "title"))).setTextColor(Color.parseColor("#242424"));
            }
			TextView contentText = (TextView) parentView.findViewById(ResourceHelper.getViewId(
					this.context, "content"));
			contentText.setText(message.getContent());
			// The position must be set before updateViewLayout below, because that call applies
			// whatever messageParams hold at that moment.
			updateMessagePosition(currentDirection);
			// Category 8 messages skip scheduleAutoHide, so they stay until something else hides
			// them.
			if (msgType != 8) {
                this.scheduleAutoHide();
            }
			// updateViewLayout throws IllegalArgumentException for a view that is not attached to
			// the WindowManager. The catch drops pending handler messages with code 4 instead of
			// letting the exception escape.
			try {
				this.windowManager.updateViewLayout(parentView, this.messageParams);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				this.floatView.getHandler().removeMessages(4);
			}
		}
	}
	
	@Override
	public final void onReset() {
		// Only runs once the root view has been inflated.
		if (rootView != null) {
            // The position is recomputed from the float view's current direction and state, then
            // applied to the bubble that the same rules in showMessage would pick.
            updateMessagePosition(this.floatView.mCurrentDirection);
            try {
            	ViewGroup parentView = null;
        		final AbstractFloatView.Direction curDir = this.floatView.mCurrentDirection;
        		if (FloatView.sCurrentState == AbstractFloatView.StateType.INACTIVE_STATE) {
                    parentView = (curDir == AbstractFloatView.Direction.RIGHT ? messageRight : messageLeft);
                } else {
                	AbstractFloatView.Location loc = this.floatView.getAdsorbState().getLocation();
                    // This nested ternary maps each of the six locations to its bubble. Any other
                    // location gives null.
                    parentView = (loc == AbstractFloatView.Location.LEFT_TOP ? messageLeftTop : (loc == AbstractFloatView.Location.LEFT_EDGE ? messageLeft : (loc == AbstractFloatView.Location.LEFT_BOTTOM ? messageLeftBottom : (loc == AbstractFloatView.Location.RIGHT_TOP ? messageRightTop : (loc == AbstractFloatView.Location.RIGHT_EDGE ? messageRight : (loc == AbstractFloatView.Location.RIGHT_BOTTOM ? messageRightBottom : null))))));
                }
                this.windowManager.updateViewLayout(parentView, this.messageParams);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                this.floatView.getHandler().removeMessages(4);
            }
        }
	}
	
	@Override
	public final boolean canDismiss() {
		return spreadView != null;
	}
	
	@Override
	public final ViewGroup getRootView() {
		return rootView;
	}
	
	/**
	 * Each getParent check skips a window that is no longer attached, so calling this more than
	 * once does not hit removeViewImmediate on a detached view.
	 */
	public final void removeSpreadWindows() {
        if (leftTopWindow.getParent() != null) {
        	windowManager.removeViewImmediate(leftTopWindow);
        }
        if (leftCenterWindow.getParent() != null) {
        	windowManager.removeViewImmediate(leftCenterWindow);
        }
        if (leftBottomWindow.getParent() != null) {
        	windowManager.removeViewImmediate(leftBottomWindow);
        }
        if (rightTopWindow.getParent() != null) {
        	windowManager.removeViewImmediate(rightTopWindow);
        }
        if (rightCenterWindow.getParent() != null) {
        	windowManager.removeViewImmediate(rightCenterWindow);
        }
        if (rightBottomWindow.getParent() != null) {
        	windowManager.removeViewImmediate(rightBottomWindow);
        }
    }
	
	/**
	 * These follow the same attached-only rule as removeSpreadWindows, for all six bubble windows.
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
	 * 浮球滑动
	 */
	public final void slideView(final View view, final float deltaX, 
			final float deltaY, final AdsorbState.BitmapClipper bitmapClipper) {
		// The animation moves the view by deltaX and deltaY over 500 ms. With fillAfter false, the
		// view is drawn back at its layout position when the animation ends.
		TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, deltaX, 0.0F, deltaY);
		translateAnimation.setDuration(500L);
		translateAnimation.setFillAfter(false);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationStart(Animation animation) {}
			
			// When the slide ends, the ball's background becomes the normal logo, cut by the given
			// clipper, and the float view switches to its adsorb state.
			public void onAnimationEnd(Animation animation) {
				Bitmap bitmap = BitmapFactory.decodeResource(VerticalFloatMenuGroup.this.context.getResources(), ResourceHelper.getDrawableId(VerticalFloatMenuGroup.this.context, "lib_floatview_logo_normal"));
				BitmapDrawable drawable = new BitmapDrawable(VerticalFloatMenuGroup.this.context.getResources(), bitmapClipper.clip(bitmap));
				VerticalFloatMenuGroup.this.floatView.getFloatView().setBackgroundDrawable(drawable);
				VerticalFloatMenuGroup.this.floatView.setState(VerticalFloatMenuGroup.this.floatView.getAdsorbState());
				// Only deltaY is added to mCurrentY. The horizontal slide is not recorded in any
				// position field.
				VerticalFloatMenuGroup.this.floatView.mCurrentY = ((int)(VerticalFloatMenuGroup.this.floatView.mCurrentY + (deltaY - 0.0F)));
			}
		});
		view.startAnimation(translateAnimation);
	}
	
	/**
	 * 按浮球位置显示展开菜单
	 */
	public final void showSpreadLayout(final AbstractFloatView.Direction direction, final float ratio) {
		// The ratio splits the screen into thirds. Below 0.3 the top window is used and aligned
		// with the ball's top; below 0.7 the center window; otherwise the bottom window.
		ViewGroup layout = null;
		final int height = getSpreadHeight();
		if (ratio < 0.3) {
			this.spreadParams.y = this.layoutParams.y;
			layout = direction == AbstractFloatView.Direction.LEFT ? leftTopWindow : rightTopWindow;
		} else if (ratio < 0.7) {
			// This centers the menu on the ball. For example, ball y 500, ball height 60 and menu
			// height 114 give 500 + 30 - 57 = 473.
			this.spreadParams.y = this.layoutParams.y + rootView.getHeight() / 2 - height / 2;
			layout = direction == AbstractFloatView.Direction.LEFT ? leftCenterWindow : rightCenterWindow;
		} else {
			// This lines the menu's bottom edge up with the ball's bottom. With the same numbers,
			// y is 500 - 114 + 60 = 446.
			this.spreadParams.y = this.layoutParams.y - height + rootView.getHeight();
			layout = direction == AbstractFloatView.Direction.LEFT ? leftBottomWindow : rightBottomWindow;
		}
		
		layout.setVisibility(View.VISIBLE);
		// The gravity matches the ball's side, so the bigViewSize offset is measured in from
		// whichever edge the ball is on.
		this.spreadParams.gravity = direction == AbstractFloatView.Direction.LEFT ? Gravity.TOP | Gravity.LEFT : Gravity.TOP | Gravity.RIGHT;
		this.spreadParams.x = this.bigViewSize;
		
		spreadLayout = (SpreadVerticalLayout)layout.findViewById(ResourceHelper.getViewId(this.context, "spread_content"));
		// messageView comes from the shown spread layout. startScaleAnimation and
		// stopScaleAnimation act on the view from the most recent call here.
		messageView = spreadLayout.getMessageView();
		View kefuView = spreadLayout.findViewWithTag("kefu_item_tag");
		View communityView = spreadLayout.findViewWithTag("community_item_tag");
		// The kefu item's visibility is changed, and logged, only when it differs from
		// FloatView.isShowKefuMenu. The community item is always set.
		if (kefuView.getVisibility() != (FloatView.isShowKefuMenu() ? View.VISIBLE : View.GONE)) {
			Logger2.log("FloatViewGroupOfVerticalMenu", "showSpreadLayout()   change spreadLayout Item!");
			kefuView.setVisibility(FloatView.isShowKefuMenu() ? View.VISIBLE : View.GONE);
		}
		if (!FloatView.isShowCommunityMenu()) {
            communityView.setVisibility(View.GONE);
        } else {
            communityView.setVisibility(View.VISIBLE);
        }
		
		// The height is written before updateViewLayout so the window matches the menu count read
		// at the start of this call.
		this.spreadParams.height = height;
		this.windowManager.updateViewLayout(layout, this.spreadParams);
		this.windowManager.updateViewLayout(rootView, this.layoutParams);
	}
	
	/**
	 * All six spread windows are hidden, because this class does not track which one
	 * showSpreadLayout showed.
	 */
	public final void hideSpreadLayout() {
        leftTopWindow.setVisibility(View.GONE);
        leftCenterWindow.setVisibility(View.GONE);
        leftBottomWindow.setVisibility(View.GONE);
        rightTopWindow.setVisibility(View.GONE);
        rightCenterWindow.setVisibility(View.GONE);
        rightBottomWindow.setVisibility(View.GONE);
        // The float view goes back to its active-fold state and accepts touches again after the
        // menu closes.
        this.floatView.setState(this.floatView.getActiveFoldMenuState());
        this.floatView.setCanTouch(true);
    }
}
