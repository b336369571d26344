/*
 * Stand-in for the 4399 operator SDK (cn.m4399.operate.OperateCenter), its sign-in and billing service.
 * Sign-in answers with a user made from what the run supplies: the system property "m4399.uid" (and
 * "m4399.name"); without it the sign-in is refused. Each sign-in gets a fresh state token.
 * Recharge answers unpaid unless a test's own call to setRechargePaid(true) says otherwise.
 * switchAccount plays the player switching account in the 4399 user centre.
 * The quit question answers as the system property "m4399.quit" says (true when unset).
 * Answers are given at once, on the caller's thread.
 */
package cn.m4399.operate;

import android.app.Activity;

import java.util.UUID;

public class OperateCenter {

    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_SIGNED_IN = 1;
    public static final int RESULT_UNPAID = 2;
    public static final int RESULT_NOT_INITED = 3;

    public interface OnInitGloabListener {
        void onInitFinished(boolean success, User userInfo);

        void onUserAccountLogout(boolean fromUserCenter, int resultCode);

        void onSwitchUserAccountFinished(boolean success, User userInfo);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int resultCode, User userInfo);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int resultCode, String msg);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean quitGame);
    }

    private static OperateCenter instance;

    private OperateCenterConfig config;
    private OnInitGloabListener initListener;
    private User user;
    private String server;
    private boolean supportExcess;
    private boolean rechargePaid;

    public static synchronized OperateCenter getInstance() {
        if (instance == null) {
            instance = new OperateCenter();
        }
        return instance;
    }

    public void setConfig(OperateCenterConfig config) {
        this.config = config;
        this.supportExcess = config.supportExcess;
    }

    public void init(Activity activity, OnInitGloabListener listener) {
        initListener = listener;
        // no one is signed in yet: the user passed is an empty one
        listener.onInitFinished(config != null, user != null ? user : new User("", "", ""));
    }

    public void setSupportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
    }

    public void login(Activity activity, OnLoginFinishedListener listener) {
        String uid = System.getProperty("m4399.uid");
        if (initListener == null) {
            listener.onLoginFinished(false, RESULT_NOT_INITED, null);
        } else if (uid == null || uid.length() == 0) {
            listener.onLoginFinished(false, RESULT_NOT_SIGNED_IN, null);
        } else {
            user = new User(uid, System.getProperty("m4399.name", uid), UUID.randomUUID().toString());
            listener.onLoginFinished(true, RESULT_OK, user);
        }
    }

    public void logout() {
        user = null;
        if (initListener != null) {
            initListener.onUserAccountLogout(false, RESULT_OK);
        }
    }

    /** The player switches to the account of this uid in the 4399 user centre. */
    public void switchAccount(String uid) {
        user = new User(uid, uid, UUID.randomUUID().toString());
        initListener.onSwitchUserAccountFinished(true, user);
    }

    public void recharge(Activity activity, int yuan, String orderId, String productName,
                         OnRechargeFinishedListener listener) {
        if (user == null) {
            listener.onRechargeFinished(false, RESULT_NOT_SIGNED_IN, "not signed in");
        } else if (rechargePaid) {
            listener.onRechargeFinished(true, RESULT_OK, "paid " + yuan + " yuan for order " + orderId);
        } else {
            listener.onRechargeFinished(false, RESULT_UNPAID, "unpaid: " + yuan + " yuan for order " + orderId);
        }
    }

    /** Only a test's own call sets recharges paid. */
    public void setRechargePaid(boolean paid) {
        this.rechargePaid = paid;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
        listener.onQuitGame(Boolean.parseBoolean(System.getProperty("m4399.quit", "true")));
    }

    public void destroy() {
        initListener = null;
        user = null;
        server = null;
    }
}
