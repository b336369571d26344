/*
 * Builds in code a dialog with no title and one horizontal row: a spinner, the message and a close
 * mark. The dialog cannot be cancelled by back or an outside tap, so closing it from the screen
 * depends on the close mark's listener. createDialog makes the same call.
 */
package com.evdavan.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载对话框: a spinner, the message and a close mark that calls the cancel listener.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    public static Dialog createLoadingDialog(Context context, String message, View.OnClickListener onCancel) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because window features can no longer be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // 16 dp converted to pixels for the current density, used as both outer padding and the
        // message's side gaps.
        int pad = DensityUtil.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(pad, 0, pad, 0);
        layout.addView(text);
        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextSize(20);
        // The listener receives the close view, not the dialog, so dismissing the dialog is left
        // to the caller.
        close.setOnClickListener(onCancel);
        layout.addView(close);
        dialog.setContentView(layout);
        return dialog;
    }

    public static Dialog createDialog(Context context, String message, View.OnClickListener onCancel) {
        return createLoadingDialog(context, message, onCancel);
    }
}
