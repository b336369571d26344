/*
 * Process-wide holder of float-window settings, which creates and destroys a FloatWindowManager.
 * Callers must call applyOptions first, because startFloatService2 shows a window only after it,
 * only while not hidden, and only when no window exists yet. Each start rebuilds a
 * FloatViewOptions from the stored fields. The setters change those stored fields, so they take
 * effect at the next start, not on a window already shown.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;

import com.evdavan.sdk.floatwindow.AbstractFloatView.Direction;
import com.evdavan.sdk.util.LogUtil;

/**
 * 浮动窗口管理类
 * 
 */
public final class FloatServiceController {
    /**
     * Null while no window exists; while it is non-null, further start calls do nothing until
     * stopFloatService2 clears it.
     */
    private FloatWindowManager floatService;

    // 是否有注册浮动窗口
    private boolean registered;

    // 是否隐藏
    private boolean hidden = false;
    private static FloatServiceController instance;
    // 方向
    private AbstractFloatView.Direction direction;
    // 开关按钮边沿区域比
    private float edgeRatio;
    // 是否自动吸附
    private boolean autoAdsorb;

    private FloatServiceController() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized FloatServiceController getInstance() {
        if (instance == null) {
            instance = new FloatServiceController();
        }
        return instance;
    }

    
    /**
     * Set only by applyOptions and has no setter, so it keeps the last applied type.
     */
    private short floatViewType;
    
    public void applyOptions(FloatViewOptions options) {
        registered = true;
        direction = options.getDirection();
        edgeRatio = options.getEdgeRatio();
        autoAdsorb = options.getAutoAdsorb();
        floatViewType = options.getFloatViewType();
    }

    /**
     * 启动浮动窗口
     */
    public void startFloatService2(Context context) {
        LogUtil.log("floatView", "startFloatService()===" + "context=" + context
                + "====" + (registered ? "regist Receiver" : " ---") + "mIsHide = "+hidden);

        // 传入了配置参数，才进行展示
        if (floatService == null && !hidden && registered) {
            FloatViewOptions options = new FloatViewOptions.Builder(floatViewType).setDirection(direction)
                    .setEdgeRatio(edgeRatio).setAutoAdsorb(autoAdsorb).build();
            floatService = new FloatWindowManager(context);

            floatService.showFloatView(options);

        }
    }

    /**
     * 销毁浮动窗口
     */
    public void stopFloatService2(Context context) {
        LogUtil.log("floatView", "stopFloatService()====" + "context=" + context + "==="
                + (registered ? "UnRegist Receiver" : " ---"));
        if (registered) {
            if (floatService != null) {
                floatService.destroy();
                floatService = null;
            }

            registered = true;
        }
    }

    /**
     * 设置方向
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /**
     * 设置是否隐藏浮动窗口
     */
    public void setHidden(boolean hidden) {
        // Checked only in startFloatService2; setting it to true does not remove a window that is
        // already shown.
        this.hidden = hidden;
    }

    /**
     * 设置开关按钮边沿区域比
     */
    public void setEdgeRatio(float edgeRatio) {
        this.edgeRatio = edgeRatio;
    }

    /**
     * 返回开关按钮边沿区域比
     */
    public float getEdgeRatio() {
        return edgeRatio;
    }

    /**
     * 返回方向
     */
    public Direction getDirection() {
        return direction;
    }
}
