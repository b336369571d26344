/*
 * Builds a dialog whose layout is made in code rather than from a resource. The Builder collects
 * the message, the dialog type and the texts and listeners for the buttons in any order. create()
 * then lays out a white vertical panel with a centred message above a horizontal row of buttons.
 * Each button closes the dialog before it passes the click on to the caller's listener. The
 * constructor is private, so dialogs come only from Builder.create().
 */
package com.evdavan.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示/确认对话框：一条消息，确定按钮，确认类型另有取消按钮
 */
public class AlertDialog extends Dialog {

    public enum TypeValue {
        ALERT, CONFIRM
    }

    private AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private String message;
        /**
         * Defaults to CONFIRM, so a cancel button appears whenever negative text is set, unless
         * the type is switched to ALERT.
         */
        private TypeValue typeValue = TypeValue.CONFIRM;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setAlertMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTypeValue(TypeValue typeValue) {
            this.typeValue = typeValue;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context, themeResId);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xffffffff);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(0xff333333);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(40, 40, 40, 40);
            root.addView(messageView);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(buttons);
            // The negative button needs both a non-ALERT type and non-null text, and it is added
            // first so that it sits on the left. For example, ALERT with negative text set still
            // shows only the positive button.
            if (typeValue != TypeValue.ALERT && negativeText != null) {
                buttons.addView(createButton(dialog, negativeText, negativeListener));
            }
            // The positive button is added in every case; if setPositiveButton was never called,
            // its text and listener are null.
            buttons.addView(createButton(dialog, positiveText, positiveListener));
            dialog.setContentView(root);
            return dialog;
        }

        private Button createButton(final AlertDialog dialog, String text, final View.OnClickListener listener) {
            Button button = new Button(context);
            button.setText(text);
            // Zero width with weight 1 makes the buttons split the row evenly: one button fills
            // it, and two buttons get half each.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so a listener never has to
                    // close it, and a null listener simply closes the dialog.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return button;
        }
    }
}
