/*
 * Keeps a per-activity state map keyed by the mark string the host passes, so the floating view is
 * started, restored, removed or hidden at the right lifecycle moments. It also forwards
 * full-screen, debug and charge-info settings to the stored preferences, the pay manager and
 * analytics. A mark can be absent (not created, or destroyed), true (onCreate ran but no window
 * attach yet) or false (attached). The host must call onCreate first, then onAttachedToWindow and
 * onResume/onPause pairs, and onDestroy last. Calls for an unknown mark mostly do nothing instead
 * of failing.
 */
package com.evdavan.sdk.platform;

import android.app.Activity;
import android.content.Context;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.FloatViewManager;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.StringUtil;
import com.brimemex.framework.base.device.DeviceUtils;

import java.util.HashMap;

public final class GameSystemImpl implements GameSystem {
    private final String TAG = "GameSystemI";

    /**
     * Plain HashMap with no locking. True means created but not yet attached, false means
     * attached, and the entry is removed in onDestroy.
     */
    private HashMap<String, Boolean> activityStates = new HashMap<>();

    public GameSystemImpl() {
    }
    
    @Override
    public void setHideFloatView(Activity activity, String currentActivityMark, boolean isHideFloatView) {
        // The last argument to applyFloatViewState is true only when the mark has no entry, i.e.
        // before onCreate; both created states pass false.
        if (activityStates.get(currentActivityMark) != null) {
            if (!(activityStates.get(currentActivityMark).booleanValue())) {
                // 已经走过onAttachedToWindow
                FloatViewManager.getInstance().applyFloatViewState(activity, isHideFloatView, false);
            } else {
                // 已经onCreate，还没有走onAttachedToWindow
                FloatViewManager.getInstance().applyFloatViewState(activity, isHideFloatView, false);
            }
        } else {
            // 还没有走onCreate
            FloatViewManager.getInstance().applyFloatViewState(activity, isHideFloatView, true);
        }
    }

    @Override
    public void setFullScreen(Context context, boolean isFullScreen) {
        // Persisted so isFullScreen can read it back later, and also pushed at once to the pay
        // manager.
        ComponentHub.getInstance().saveBoolean(context, "isFullScreen", isFullScreen);
        CorePlatform.getInstance().getPayManager(context).setFullScreen(isFullScreen);
    }

    @Override
    public boolean isFullScreen(Context context) {
        // Falls back to true when the flag was never saved.
        return ComponentHub.getInstance().getBoolean(context, "isFullScreen", true);
    }

    @Override
    public String getDeviceId(Context context) {
        return DeviceUtils.getDeviceUUID(context);
    }

    @Override
    public void setDebugMode(Context context, boolean debug) {
        // The debug flag lives in three separate places (logging, pay manager, analytics), and
        // each must be set here to keep them in step.
        LogUtil.setDebug(debug);
        CorePlatform.getInstance().getPayManager(context).setDebugMode(debug);
        Analytics.getInstance().setDebugMode(debug);
    }

    @Override
    public void hidePersonChargeInfo(Context context, boolean isHideChargeInfo) {
        ComponentHub.getInstance().saveBoolean(context, "isHideChargeInfo", isHideChargeInfo);
    }

    @Override
    public boolean isHidePersonChargeInfo(Context context) {
        // Falls back to false when the flag was never saved.
        return ComponentHub.getInstance().getBoolean(context, "isHideChargeInfo", false);
    }

    @Override
    public void onCreate(String currentActivityMark) {
        // Every lifecycle method rejects a null or empty mark with IllegalArgumentException before
        // touching the map, so a blank key never enters it.
        if (StringUtil.isEmpty(currentActivityMark)) {
            throw new IllegalArgumentException("currentActivityMark can't be null ! ");
        }
        // Calling onCreate again for an already attached mark resets it to true, so the next
        // onAttachedToWindow starts the float view again.
        activityStates.put(currentActivityMark, true);
        LogUtil.d(TAG, "GameSystemI onCreate()   currentActivityMark="+currentActivityMark);
    }

    @Override
    public void onResume(Activity activity, String currentActivityMark) {
        if (StringUtil.isEmpty(currentActivityMark)) {
            throw new IllegalArgumentException("currentActivityMark can't be null ! ");
        }
        // Only an attached mark (false) restarts the float view here. On a first resume that comes
        // before the window attach, the value is still true, so showing is left to
        // onAttachedToWindow.
        LogUtil.d(TAG, "GameSystemI onResume()   currentActivityMark="+currentActivityMark+" map.get(currentActivityMark)="+String.valueOf(activityStates.get(currentActivityMark)));
        // onresume 一定是onCreate之后，在onPause之前
        if(activityStates.get(currentActivityMark)!=null && activityStates.get(currentActivityMark).booleanValue() == false){
            // 已经走过onAttachedToWindow，页面再次显示时重新显示悬浮窗
            FloatViewManager.getInstance().startFloatView(activity);
        }
    }

    @Override
    public void onAttachedToWindow(Activity activity, String currentActivityMark) {
        if (StringUtil.isEmpty(currentActivityMark)) {
            throw new IllegalArgumentException("currentActivityMark can't be null ! ");
        }
        LogUtil.d(TAG, "GameSystemI onAttachedToWindow()   currentActivityMark="+currentActivityMark+" map.get(currentActivityMark)="+String.valueOf(activityStates.get(currentActivityMark)));
        // 首次附加到窗口时显示悬浮窗，并记录已附加
        if (activityStates.get(currentActivityMark)!=null && activityStates.get(currentActivityMark).booleanValue() == true) {
            // The first attach starts the float view and flips the mark to false. Later attaches
            // then do nothing, and onResume handles re-showing.
            FloatViewManager.getInstance().startFloatView(activity);
            activityStates.put(currentActivityMark,false);
        }
    }

    @Override
    public void onPause(Activity activity, String currentActivityMark) {
        if (StringUtil.isEmpty(currentActivityMark)) {
            throw new IllegalArgumentException("currentActivityMark can't be null ! ");
        }
        LogUtil.d(TAG, "GameSystemI onPause()   currentActivityMark="+currentActivityMark+" map.get(currentActivityMark)="+String.valueOf(activityStates.get(currentActivityMark)));
        // 已经onResume了  才会走onPause
        if (activityStates.get(currentActivityMark) != null) {
            // Removes the float view for any known mark, attached or not; a mark with no entry is
            // ignored.
            FloatViewManager.getInstance().removeFloatView(activity);
        }
    }

    @Override
    public void onDestroy(String currentActivityMark) {
        if (StringUtil.isEmpty(currentActivityMark)) {
            throw new IllegalArgumentException("currentActivityMark can't be null ! ");
        }
        LogUtil.d(TAG, "GameSystemI onDestroy()   currentActivityMark=" + currentActivityMark + " map.get(currentActivityMark)=" + String.valueOf(activityStates.get(currentActivityMark)));
        // Dropping the entry returns the mark to the not-created state, so a later
        // setHideFloatView passes true again.
        activityStates.remove(currentActivityMark);
    }
}
