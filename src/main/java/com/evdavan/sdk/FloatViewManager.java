/*
 * Keeps float view settings in a singleton and turns them into a FloatViewOptions object for
 * FloatServiceController; static helpers start, stop, hide or show the float service.
 * showFloatView reads the fields as they are at that moment, so configure must come first for its
 * values to apply, which EvdavanPlatform.initAppInfo does.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.content.Context;

import com.evdavan.sdk.bean.FloatViewType;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.floatwindow.FloatServiceController;
import com.evdavan.sdk.floatwindow.FloatViewOptions;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.ToastUtil;

public final class FloatViewManager {

	private static final FloatViewManager instance = new FloatViewManager();
	private int updateCount;
	private AbstractFloatView.Direction direction = AbstractFloatView.Direction.LEFT;
	private float directionY = 0.2f;
	private boolean canAdsorbMove = true; // decide whether the float have method for adsorbing to the edge when is collided with screen
	private short floatViewType = FloatViewType.getDefaultFloatViewType();

	private FloatViewManager() {}

	public static FloatViewManager getInstance() {
		return instance;
	}

	public final void configure(AbstractFloatView.Direction direction, float directionY, boolean canAdsporb, short floatViewType) {
		this.direction = direction;
		this.directionY = directionY;
		this.canAdsorbMove = canAdsporb;
		this.floatViewType = floatViewType;
	}

	public final void showFloatView() {
		boolean value = false;
		// Auto-adsorb follows canAdsorbMove, whether it comes from the default, configure or
		// setCanAdsorbMove.
		if (updateCount == 0) {
			value = canAdsorbMove;
		} else {
			value = canAdsorbMove;
		}
		// With default settings, the options hold the default float view type, LEFT, an edge ratio
		// of 0.2 and auto-adsorb true.
		FloatViewOptions options = new FloatViewOptions.Builder(floatViewType).setDirection(direction).setEdgeRatio(directionY).setAutoAdsorb(value).build();
		FloatServiceController.getInstance().applyOptions(options);
	}


	/**
	 * Starts the float view; only an Activity context is accepted.
	 */
	public static void startFloatView(Context context) {
		boolean errorTag = false;
		// A non-Activity context only gets a toast, and the float service is not started.
		if (!(context instanceof Activity)) {
			errorTag = true;
			ToastUtil.show(context, ResourceHelper.getString(context, "lib_startFloatView_context_error"));
		}
		if (!errorTag) {
			FloatServiceController.getInstance().startFloatService2(context);
		}
	}

	public static void removeFloatView(Context context) {
		FloatServiceController.getInstance().stopFloatService2(context);
	}

	/**
	 * A hidden state stops the service; a shown state restarts it only when avatarChanged is
	 * false, and otherwise only the hidden flag changes.
	 */
	public static void applyFloatViewState(Context context, boolean hidden, boolean avatarChanged) {
		FloatServiceController.getInstance().setHidden(hidden);
		if (hidden) {
			FloatServiceController.getInstance().stopFloatService2(context);
		} else if (!avatarChanged) {
			FloatServiceController.getInstance().startFloatService2(context);
		}
	}

	public final void setCanAdsorbMove(boolean canAdsorbMove) {
		this.canAdsorbMove = canAdsorbMove;
		++updateCount;
	}
}
