/*
 * Shows a short toast with the given text; the private constructor keeps the class static-only.
 */
package com.brimemex.onesdk.onesdkcore.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    private ToastUtil() {
    }

    public static void makeToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
