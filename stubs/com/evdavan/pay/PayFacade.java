/*
 * Stand-in for the evdavan pay SDK (com.evdavan.pay.PayFacade), a billing service that cannot be
 * had here. It keeps the configuration, role and callbacks it is given, and every payment answers
 * UNPAID (ErrorCallback with PAY_UNPAID) unless a test's own call to setPaidForTest(true) says the
 * next payments are paid (PAY_SUCCESS). A payment without configuration or user answers
 * PAY_NOT_READY.
 */
package com.evdavan.pay;

import android.content.Context;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.PayUserInfo;

public class PayFacade implements PayConfig {

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_UNPAID = -1;
    public static final int PAY_NOT_READY = -2;

    private static PayFacade instance;
    private static boolean paidForTest;

    private com.evdavan.pay.bean.PayConfig config;
    private boolean fullScreen;
    private boolean debug;
    private String roleId;
    private String roleName;
    private int serverId;
    private String serverName;
    private Callback callback;

    public interface Callback {
        void stopFloatService();

        void hideLogin();

        void startAccountHome();
    }

    private PayFacade() {
    }

    public static synchronized PayFacade getInstance(Context context) {
        if (instance == null) {
            instance = new PayFacade();
        }
        return instance;
    }

    public static PayConfig getPayConfig(Context context) {
        return getInstance(context);
    }

    /** For tests only: whether the following payments answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRoleInfo(String roleId, String roleName, int serverId, String serverName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    @Override
    public void setPayConfig(com.evdavan.pay.bean.PayConfig config) {
        this.config = config;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void pay(EvdavanOrder order, PayUserInfo userInfo, LogoutCallback logoutCallback, ErrorCallback errorCallback) {
        int result;
        if (config == null || order == null || userInfo == null) {
            result = PAY_NOT_READY;
        } else {
            result = paidForTest ? PAY_SUCCESS : PAY_UNPAID;
        }
        if (errorCallback != null) {
            errorCallback.onError(result);
        }
    }
}
