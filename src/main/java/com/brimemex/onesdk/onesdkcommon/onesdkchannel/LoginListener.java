/*
 * Relays the result of the OneSDK server login started in loginWithUser to the game's
 * IChannelLogin stored on OneSDKChannel; both callers of loginWithUser check that this callback is
 * non-null first.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import com.brimemex.onesdk.onesdkcore.framework.IOneSDKChannelLogin;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

final class LoginListener implements IOneSDKChannelLogin {

    final OneSDKChannel channel;

    LoginListener(OneSDKChannel context) {
        this.channel = context;
    }

    @Override
    public final void onOneSDKChannelLoginSucceed(String extraOne) {
        LogUtil.d("OneSDKChannel", "onOneSDKLoginSucceed: extraOne :" + extraOne);
        // extraOne is only logged; the game is told of success without it.
        channel.loginCallback.onOneSDKLoginSucceed();
    }

    @Override
    public final void onOneSDKChannelLoginFailed(int errorCode, String msg) {
        LogUtil.d("OneSDKChannel", "onOneSDKChannelLoginFailed errorCode:" + errorCode + "\n msg:" + msg);
        channel.loginCallback.onOneSDKLoginFail(errorCode,msg);
    }
}
