/*
 * Shows an activation screen for the current account. The account's nickname appears in red bold
 * text inside a description built from two resource strings. The submit button sends the trimmed
 * code the user entered through a background ActivateTask. On success the task marks the current
 * account active, saves it and passes it to the platform's login-success callback. The back key
 * and the change-account button both log the account out quietly and restart the login flow.
 */
package com.evdavan.sdk.ui.login;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class GameActivateFragment extends BaseFragment {

    /**
     * ViewInjector fills these annotated fields by resource name in onInitView, so they stay null
     * until that call has run.
     */
    @ViewId(name = "lib_submit", type = "id")
    private Button submitButton;

    @ViewId(name = "lib_input_activation_num", type = "id")
    EditText activationNumber;

    @ViewId(name = "lib_activation_desc", type = "id")
    private TextView activationDesc;

    @ViewId(name = "lib_change_other_account", type = "id")
    private Button changeAccountButton;

    @Override
    protected View onInitView(View view) {
        setBackgroundTransparent();
        // The view passed in is replaced by a freshly inflated layout, and that inflated view is
        // what the method returns.
        view = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_game_activate", "layout"), null);
        ViewInjector.inject(this, view);

        Account currentAccount = mCorePlatform.getCurrentAccount(mContext);
        String resStr = getResString("GameActivateFragment_1") + currentAccount.getNick() + getResString("GameActivateFragment_2");
        // indexOf finds the first match, so the span covers the nickname only if the first
        // resource string does not already contain the same text. For example, prefix "Hi ", nick
        // "Ann" and suffix " ok" give "Hi Ann ok", with start 3 and end 6.
        int startIndex = resStr.indexOf(currentAccount.getNick());
        int endIndex = startIndex + currentAccount.getNick().length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(resStr);
        // 0xFFFF0000 is opaque red in ARGB. The exclusive flags keep the span from growing over
        // text inserted at its edges.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFFF0000), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        activationDesc.setText(spannableStringBuilder);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a code made only of spaces counts as empty and shows a
                // toast instead of sending a request.
                String str = activationNumber.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    ToastUtil.show(mContext, getResString("GameActivateFragment_3"));
                } else {
                    // 发送激活请求
                    new ActivateTask(str).execute();
                }
            }
        });

        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onBackPressed() {
        // The quiet logout runs before login restarts, so the new login flow begins with no
        // current account.
        CorePlatform.getInstance().logoutQuietly(mContext);
        LoginManager.getInstance().startLogin(mContext, true);
    }

    final class ActivateTask extends BaseHttpTask {

        private String activationCode;

        public ActivateTask(String code) {
            super(mContext, getResString("GameActivateFragment_4"));
            this.activationCode = code;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(mContext);
            // The current account is read again on the background thread rather than captured when
            // the task was created.
            Account currentAccount1 = mCorePlatform.getCurrentAccount(mContext);
            return apiClient.activate(currentAccount1, activationCode);
        }

        @Override
        protected void onSucceed(ApiResult<?> result) {
            // The active flag is saved before onLoginSuccess runs, so the stored account is
            // already marked active when the platform is notified.
            Account account = mCorePlatform.getCurrentAccount(mContext);
            account.setActiveState(true);
            AccountStore.getInstance().saveCurrentAccount(mContext, account);

            mCorePlatform.onLoginSuccess(mContext, account);
        }
    }
}
