/*
 * Shows toasts: plain text, or an account's name with its phone or email masked.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.widget.Toast;

import com.evdavan.sdk.bean.Account;

/**
 * 提示工具
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    /**
     * Shows the account's name (masked phone, else masked email, else nick); full shows it longer.
     */
    public static void showAccountToast(Context context, Account account, boolean full) {
        String name;
        // The phone number wins over the email. isEmpty also treats whitespace-only values as
        // missing, so a phone of "  " falls through to the email.
        if (!StringUtil.isEmpty(account.getPhone())) {
            name = StringUtil.maskPhone(account.getPhone());
        } else if (!StringUtil.isEmpty(account.getEmail())) {
            // Reached only when the phone is empty; the nick is used only when both the phone and
            // the email are empty.
            name = StringUtil.maskEmail(account.getEmail());
        } else {
            name = String.valueOf(account.getNick());
        }
        Toast.makeText(context, name, full ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
