/*
 * Stand-in for the evdavan pay SDK's pay manager interface (com.evdavan.pay.PayConfig), a billing
 * service that cannot be had here. See PayFacade.
 */
package com.evdavan.pay;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.PayUserInfo;

public interface PayConfig {

    void setPayConfig(com.evdavan.pay.bean.PayConfig config);

    void setFullScreen(boolean fullScreen);

    void setDebugMode(boolean debug);

    void pay(EvdavanOrder order, PayUserInfo userInfo, LogoutCallback logoutCallback, ErrorCallback errorCallback);

    interface LogoutCallback {
        void onLogout();
    }

    interface ErrorCallback {
        void onError(int errorCode);
    }
}
