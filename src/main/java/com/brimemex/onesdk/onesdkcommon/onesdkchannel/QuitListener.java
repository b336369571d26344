/*
 * Handles the answer to the SDK quit dialog opened from OneSDKChannel.onKeyDown: confirming tells
 * the exit callback that the channel has shown its own exit view, and cancelling only logs and
 * leaves the game running.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import cn.m4399.operate.OperateCenter;

import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

final class QuitListener implements OperateCenter.OnQuitGameListener {

    final OneSDKChannel channel;
    final IOneSDKAPICallback.IExitCallback exitCallback;

    QuitListener(OneSDKChannel context, IOneSDKAPICallback.IExitCallback exitCallback) {
        this.channel = context;
        this.exitCallback = exitCallback;
    }

    @Override
    public final void onQuitGame(boolean quitGame) {
        if (quitGame) { //真正退出
            LogUtil.d("OneSDKChannel", "onQuitGame success");
            exitCallback.onChannelHasExitView();
        } else {  //取消退出的时候
            LogUtil.d("OneSDKChannel", "回到游戏");
        }
    }
}
