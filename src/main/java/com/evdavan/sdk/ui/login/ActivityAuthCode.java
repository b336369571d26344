/*
 * Hosts the auth-code screens; start opens it through BaseActivity.launch with the given fragment,
 * arguments and login flag.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.os.Bundle;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * 验证码界面宿主
 */
public class ActivityAuthCode extends BaseActivity {

    public static void start(Context context, Class<?> fragmentClass, Bundle args, boolean valid) {
        launch(context, ActivityAuthCode.class, fragmentClass, args, valid);
    }
}
