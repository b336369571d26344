/*
 * Carries the channel uid and token that loginWithUser copies from the SDK user into the OneSDK
 * login request; the base class reads them back through the init hooks, and extras pass through
 * unchanged.
 */
package com.brimemex.onesdk.onesdkcommon.params;

import com.brimemex.onesdk.onesdkcore.param.BaseLoginParams;

import java.util.HashMap;

public final class LoginParams extends BaseLoginParams {

    private String channelUid;
    private String channelToken;

    @Override
    public final String initChannelUid() {
        return this.channelUid;
    }

    public final void setChannelUid(String channelUid){
        this.channelUid = channelUid;
    }

    @Override
    public final String initChannelToken() {
        return this.channelToken;
    }

    public final void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    @Override
    protected final HashMap<String, String> initExtraParams(HashMap<String, String> extras) {
        return extras;
    }

}
