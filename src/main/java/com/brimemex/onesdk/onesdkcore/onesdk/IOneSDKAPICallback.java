package com.brimemex.onesdk.onesdkcore.onesdk;

/**
 * The callbacks through which OneSDK answers the game.
 */
public interface IOneSDKAPICallback {

    interface IInitCallback {
        void onInitSucceed();

        void onInitFailed(String msg);
    }

    interface ILoginCallback {
        void onLoginSucceed(String userId, String token);

        void onLoginFailed(String msg);

        void onLoginCancelled();
    }

    interface ILogoutCallback {
        void onLogoutSucceed();

        void onLogoutFailed(String msg);
    }

    interface ICompleteCallback {
        void onComplete();
    }

    interface IPayCallback {
        void onPaySucceed(String orderId);

        void onPayFailed(String orderId, String msg);

        void onPayCancelled(String orderId);

        void onPayUnkown(String orderId, String msg);
    }

    interface IExitCallback {
        /** The channel has no exit view: the game shows its own. */
        void onGameHasExitView();

        /** The channel's exit view was confirmed: the game quits. */
        void onChannelHasExitView();
    }
}
