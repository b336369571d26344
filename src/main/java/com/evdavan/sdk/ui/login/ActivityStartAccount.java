/*
 * Login entry screen. It is launched with no fragment class, and its first screen is chosen from
 * the saved accounts in place of reading the class from the intent.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountDBManager;
import com.evdavan.sdk.ui.BaseActivity;

import java.util.List;

/**
 * 登录入口：有保存的账号时显示账号列表，否则显示账号登录
 */
public class ActivityStartAccount extends BaseActivity {

    public static void start(Context context, boolean normalLogin) {
        launch(context, ActivityStartAccount.class, null, null, normalLogin);
    }

    @Override
    protected void onInitData(Intent intent) {
        List<Account> accountList = AccountDBManager.getInstance(this).getAccountList();
        // A null or empty list gives AccountLoginFragment, and one or more accounts give
        // SelectAccountFragment; the choice is remade on recreation, but only a fresh create shows
        // it.
        mFragmentClazz = accountList == null || accountList.isEmpty()
                ? AccountLoginFragment.class : SelectAccountFragment.class;
    }

    /**
     * Returns the same value as isValid, the intent's "is_normal_login" flag.
     */
    public boolean getStartMode() {
        return isValid();
    }
}
