/*
 * Shows the order in which a game calls the SDK: init on create, then, only once init reports
 * success, initAppInfo with the app id and key, then loginForGame. The login result comes back
 * through finishLoginProgress, which reads and prints the current account.
 */
package com.evdavan.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;

/** A game's activity using the account SDK: init, then the game's app id and key, then login. */
public class GameActivity extends Activity implements EvdavanPlatform.OnInitListener, EvdavanPlatform.OnLoginListener {

    static final int APP_ID = 1001;
    static final String APP_KEY = "appkey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvdavanPlatform.getInstance().init(this, this);
    }

    @Override
    public void initFinished(int state) {
        System.out.println("initFinished " + state);
        // Any other init state stops here, so no login is started.
        if (state == EvdavanPlatform.INIT_SUCCESS) {
            EvdavanPlatform.getInstance().initAppInfo(this, APP_ID, APP_KEY);
            System.out.println("channelId " + EvdavanPlatform.getInstance().getChannelId(this));
            EvdavanPlatform.getInstance().loginForGame(this, this);
        }
    }

    @Override
    public void finishLoginProgress(int errorCode) {
        System.out.println("finishLoginProgress " + errorCode);
        Account account = EvdavanPlatform.getInstance().getCurrentAccount(this);
        // The current account may be null, so it is checked before its fields are printed.
        if (account != null) {
            System.out.println("account " + account.getUserId() + " " + account.getNick() + " phone " + account.getPhone());
        }
    }
}
