/*
 * Opens SendEmailOrPhoneFragment for password recovery, with "extra_fragment_type" and
 * "forget_password_type" both set to 1 and the caller's login flag.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.os.Bundle;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * 找回密码：输入邮箱或手机
 */
public class ActivityRegister extends BaseActivity {

    public static void start(Context context, boolean valid) {
        Bundle args = new Bundle();
        args.putInt("extra_fragment_type", 1);
        args.putInt("forget_password_type", 1);
        launch(context, ActivityRegister.class, SendEmailOrPhoneFragment.class, args, valid);
    }
}
