/*
 * Receives the OperateCenter SDK's global init and account events and forwards them to OneSDK.
 * Init completion goes to the IChannelInit callback. Logout and account switches go through the
 * shared OneSDKChannel, and a switch also reruns the OneSDK login with the new user when a login
 * callback is stored.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;

import com.brimemex.onesdk.onesdkcore.framework.IChannelInit;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

final class ChannelInitListener implements OperateCenter.OnInitGloabListener {

    final OneSDKChannel channel;
    final IChannelInit initCallback;

    ChannelInitListener(OneSDKChannel context, IChannelInit initCallback) {
        this.channel = context;
        this.initCallback = initCallback;
    }

    @Override
    public final void onInitFinished(boolean success, User userInfo) {
        LogUtil.d("OneSDKChannel", "mOperateCenter.init onInitFinished userInfo:" + userInfo.toString());
        initCallback.onChannelInitSucceed();
    }

    @Override
    public final void onUserAccountLogout(boolean fromUserCenter, int resultCode) {
        LogUtil.d("OneSDKChannel", "fromUserCenter:" + fromUserCenter + " resultCode" + resultCode);
        channel.onesdkChannelLogoutSuccess();
    }

    @Override
    public final void onSwitchUserAccountFinished(boolean success, User userInfo) {
        LogUtil.d("OneSDKChannel", "mOperateCenter.init onSwitchUserAccountFinished userInfo:" + userInfo.toString());
        //切换账号后用新账号重新登录
        channel.onesdkChannelLogoutSuccess();
        // Logout is reported first so OneSDK drops the old account before loginWithUser logs in
        // the new one; loginCallback is set only by onLoginImpl, so a switch before any login is
        // only logged.
        if (channel.loginCallback != null) {
            channel.loginWithUser(userInfo);
        } else {
            LogUtil.d("OneSDKChannel", "iChannelLogin为空，无法登录验证！");
        }
    }
}
