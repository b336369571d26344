/*
 * Shows the result of binding an email or phone. The title depends on whether "account" passes
 * StringUtil.isEmail. The text says bound or unbound, using the formatted account. The single
 * button closes the host activity.
 */
package com.evdavan.sdk.ui.bind;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 绑定结果：shows the email or phone just bound ("account"); the button closes the page.
 */
public class BindStateFragment extends com.evdavan.sdk.ui.BaseFragment {

    @ViewId(name = "lib_bind_state_text", type = "id")
    private TextView stateView;
    @ViewId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    private String account;
    private boolean bound;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            account = getArguments().getString("account");
            // A missing key defaults to false, which shows the unbound text.
            bound = getArguments().getBoolean("bindEmailOrPhoneState", false);
        }
    }

    @Override
    protected void onInitTitle(boolean show) {
        // Always passes true, so the title bar is shown whatever the caller asked for.
        super.onInitTitle(true);
        // An account that StringUtil.isEmail accepts gets "BindAuthFragment_1"; anything else,
        // null included, gets "BindAuthFragment_2".
        mTitleLayout.setTitle(getResString(StringUtil.isEmail(account) ? "BindAuthFragment_1" : "BindAuthFragment_2"));
    }

    @Override
    protected View onInitView(View view) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_bind_state"), null);
        ViewInjector.inject(this, rootView);
        String shown = StringUtil.formatAccount(account);
        // The resource string is used as a format pattern, with the formatted account as its only
        // argument.
        stateView.setText(String.format(getResString(bound ? "lib_bind_state_bound" : "lib_bind_state_unbound"), shown));
        confirmButton.setText(getResString("lib_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        return rootView;
    }
}
