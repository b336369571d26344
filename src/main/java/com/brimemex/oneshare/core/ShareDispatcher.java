/*
 * Keeps the one pending share as process-wide state. setShareAction stores it, then
 * OneShareActivity calls startShare, which picks a platform handler by platform id and passes the
 * action on. Handlers and activity callbacks report back through notifySucceed, notifyFailed or
 * notifyCancelled. Each of these calls the action's callback and clears the action, so the first
 * report wins and later ones do nothing. Platform results are routed only while the pending action
 * belongs to that platform.
 */
package com.brimemex.oneshare.core;

import android.app.Activity;
import android.content.Intent;

import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.qq.QQShareHandler;
import com.brimemex.oneshare.wechat.WechatShareHandler;
import com.brimemex.oneshare.weibo.WeiboShare;

public enum ShareDispatcher {
    INSTANCE;

    /**
     * Kept because their results arrive later through the activity. The WX handler is not stored,
     * since its outcome is taken from lifecycle events instead.
     */
    private WeiboShare weiboHandler = null;
    private QQShareHandler qqHandler = null;

    private ShareAction shareAction = null;

    public void finishWechatShare() {
        if (shareAction != null && (shareAction.getPlatformId() == ShareAction.WX ||
                shareAction.getPlatformId() == ShareAction.WX_MOMENT)) {
            // Passes a null activity because this runs from onDestroy, when the activity is
            // already going away.
            notifySucceed(null);
        }
    }

    public void notifySucceed(Activity activity) {
        if (shareAction != null) {
            shareAction.getCallBack().onShareSucceed(shareAction.getPlatformId());
            // Clearing the action makes each callback fire at most once per action, even if
            // several reports arrive.
            shareAction = null;
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void notifyFailed(Activity activity, String msg) {
        if (shareAction != null) {
            shareAction.getCallBack().onShareFailed(shareAction.getPlatformId(), msg);
            shareAction = null;
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void handleWeiboResult(Intent intent) {
        if (shareAction != null && shareAction.getPlatformId() == ShareAction.SINA) {
            weiboHandler.handleResult(intent);
        }
    }

    /**
     * Replaces any pending action without notifying that action's callback.
     */
    public void setShareAction(ShareAction shareAction) {
        this.shareAction = shareAction;
    }

    public void notifyCancelled(Activity activity) {
        if (shareAction != null) {
            shareAction.getCallBack().onShareCancelled(shareAction.getPlatformId());
            shareAction = null;
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void handleQqResult(Intent intent) {
        if (shareAction != null &&
                (shareAction.getPlatformId() == ShareAction.QQ || shareAction.getPlatformId() == ShareAction.QQ_ZONE)) {
            qqHandler.handleResult(intent);
        }
    }

    public void startShare(Activity activity) {
        if (shareAction != null) {
            try {
                if (shareAction.getPlatformId() == ShareAction.WX || shareAction.getPlatformId() == ShareAction.WX_MOMENT) {
                    PlatformLoader.create(WechatShareHandler.class, activity).share(shareAction);
                } else if (shareAction.getPlatformId() == ShareAction.SINA) {
                    weiboHandler = PlatformLoader.create(WeiboShare.class, activity);
                    weiboHandler.share(shareAction);
                } else if (shareAction.getPlatformId() == ShareAction.QQ || shareAction.getPlatformId() == ShareAction.QQ_ZONE) {
                    qqHandler = PlatformLoader.create(QQShareHandler.class, activity);
                    qqHandler.share(shareAction);
                } else {
                    INSTANCE.notifyFailed(activity, "分享平台不存在！");
                }
            } catch (Exception e) {
                INSTANCE.notifyFailed(activity, "分享异常！");
                e.printStackTrace();
            }
        } else {
            // Reached when no action was set before the activity started.
            INSTANCE.notifyFailed(activity, "分享内容不存在！");
        }
    }

    public void resumeWechatShare(Activity activity) {
        // coming back to this screen counts as a finished share for these platforms
        if (shareAction != null && (shareAction.getPlatformId() == ShareAction.WX || shareAction.getPlatformId() == ShareAction.WX_MOMENT)) {
            INSTANCE.notifySucceed(activity);
        }
    }
}
