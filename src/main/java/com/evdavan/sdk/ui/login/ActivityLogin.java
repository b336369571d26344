/*
 * Hosts the login screens. The start helpers put "platform", "account", "password" or a fragment
 * type into the arguments, then open the given fragment through BaseActivity.launch with the login
 * flag that isValid reads later. onThirdLoginClosed reports a cancelled login to CorePlatform only
 * when that flag is set.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.ui.BaseActivity;

/**
 * 登录界面宿主（密码、邮箱、第三方、服务条款）
 */
public class ActivityLogin extends BaseActivity {
    /**
     * Platform value that open, and through it startPage, passes on.
     */
    private static final short PLATFORM_TORTATIX = 3;

    public static void start(Context context, Class<?> fragmentClass, short platform, boolean valid) {
        start(context, fragmentClass, platform, null, valid);
    }

    public static void start(Context context, Class<?> fragmentClass, short platform, String account, boolean valid) {
        Bundle args = new Bundle();
        args.putShort("platform", platform);
        args.putString("account", account);
        launch(context, ActivityLogin.class, fragmentClass, args, valid);
    }

    public static void start(Context context, Class<?> fragmentClass) {
        // Uses platform 0 and a login flag of true.
        start(context, fragmentClass, (short) 0, true);
    }

    /**
     * 登录后设置密码
     */
    public static void start(Context context, String userName, boolean valid) {
        Bundle args = new Bundle();
        args.putString("account", userName);
        args.putInt("extra_fragment_type", 0);
        // Opens SetPasswordFragment with the account and fragment type 0 for the user who has just
        // logged in.
        launch(context, ActivityLogin.class, SetPasswordFragment.class, args, valid);
    }

    public static void open(Context context, Class<?> fragmentClass) {
        start(context, fragmentClass, PLATFORM_TORTATIX, true);
    }

    public static void startPage(Context context, Class<?> fragmentClass) {
        open(context, fragmentClass);
    }

    public static void startPage(Context context, Class<?> fragmentClass, String userName, String password) {
        Bundle args = new Bundle();
        args.putString("account", userName);
        args.putString("password", password);
        launch(context, ActivityLogin.class, fragmentClass, args, true);
    }

    /**
     * Unlike launch, this always adds NEW_TASK and passes no arguments, so only the class and the
     * login flag reach the fragment.
     */
    public static void startPageNewTask(Context context, Class<?> fragmentClass) {
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra(EXTRA_FRAGMENT_CLAZZ, fragmentClass);
        intent.putExtra(EXTRA_NORMAL_LOGIN, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 关闭第三方登录页（本界面的唯一页面）：视为取消登录
     */
    public void onThirdLoginClosed(short platform) {
        if (isValid()) {
            // The result 3 is passed only when the "is_normal_login" extra was true; otherwise
            // closing reports nothing.
            CorePlatform.getInstance().handleLoginResult(this, 3);
        }
    }
}
