/*
 * Owns at most one floating view. showFloatView creates the kind chosen by the options' type (3
 * SmallFloatView, 1 FloatView, 2 VerticalFloatView) only when none exists, pushes the current
 * new-message flag into it and shows it. The constructor registers for account refresh callbacks
 * and configuration-change broadcasts, and both feed the current view. destroy tears the view down
 * and unregisters both; it may run only once per instance, because unregisterReceiver throws for a
 * receiver that is not registered.
 */
package com.evdavan.sdk.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.util.ToastUtil;

public final class FloatWindowManager implements AbstractFloatView.FloatViewCallback,
        AccountStore.RefreshCallback {
    private AbstractFloatView floatView;
    private Context context;

    public FloatWindowManager(Context context) {
        this.context = context;
        AccountStore.getInstance().addCallback(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        this.context.registerReceiver(configReceiver, filter);
    }

    /**
     * Field initialisers run before the constructor body, so this receiver already exists when the
     * constructor registers it; broadcasts are ignored while there is no view.
     */
    public BroadcastReceiver configReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED) && floatView != null) {
                floatView.updateScreenParams(context);
            }
        }

    };

    public final void showFloatView(FloatViewOptions options) {
        // A call while a view exists is ignored, and its options are not applied.
        if (floatView == null) {
            if (options.getFloatViewType() == 3) {
                floatView = new SmallFloatView(context, options.getDirection(),
                        options.getEdgeRatio(), options.getAutoAdsorb());
            } else if (options.getFloatViewType() == 1) {
                floatView = new FloatView(context, options.getDirection(),
                        options.getEdgeRatio(), options.getAutoAdsorb(),
                        this);
            } else if (options.getFloatViewType() == 2) {
                floatView = new VerticalFloatView(context,
                        options.getDirection(), options.getEdgeRatio(),
                        options.getAutoAdsorb(), this);
            } else {
                // An unknown type shows an error toast and leaves floatView null, so the refresh
                // and show steps below do nothing.
                ToastUtil.show(context.getApplicationContext(),
                        "启动浮标参数错误！");
            }
            onRefresh();
            if (floatView != null) {
                floatView.showFloatView();
            }
        }
    }

    public final void destroy() {
        if (floatView != null) {
            floatView.destroyView();
            floatView = null;
        }
        context.unregisterReceiver(configReceiver);
        AccountStore.getInstance().removeCallback(this);
    }

    @Override
    public final void onRefresh() {
        // The flag comes from hasNewMessage and is passed to the view's new-message marker.
        boolean isLogin = CorePlatform.getInstance().hasNewMessage(context.getApplicationContext());
        if (floatView != null) {
            floatView.setNewMessage(isLogin);
        }
    }

}
