/*
 * First step of changing a bound phone or email. The screen reads the current account and bind
 * type from its arguments and shows the account. When the network is available, the button runs
 * SendOldCodeTask, which sends a code to that account in the background. On success the task opens
 * CancelBindAuthFragment with the account, the bind type and the code type "13-1".
 */
package com.evdavan.sdk.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 换绑：shows the bound phone or email ("account") and sends a code to it; CancelBindAuthFragment
 * checks that code before a new one is bound.
 */
public class ChangePhoneFragment extends BaseFragment {

    @ViewId(name = "lib_bind_state_text", type = "id")
    private TextView accountView;
    @ViewId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    /**
     * Carried unchanged from the arguments to the next screen; getShort gives 0 when the key is
     * missing.
     */
    private short bindPhoneType;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            // Stored in the inherited mAccount, which the task below reads for both the send and
            // the next screen.
            mAccount = getArguments().getString("account");
            bindPhoneType = getArguments().getShort("extra_bind_phone_type");
        }
    }

    @Override
    protected void onInitTitle(boolean show) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString(StringUtil.isEmail(mAccount) ? "CancelBindAuthFragment_1" : "CancelBindAuthFragment_2"));
    }

    @Override
    protected View onInitView(View view) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_bind_state"), null);
        ViewInjector.inject(this, rootView);
        String shown = StringUtil.formatAccount(mAccount);
        accountView.setText(String.format(getResString("lib_bind_state_bound"), shown));
        confirmButton.setText(getResString("lib_change_bind"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the click does nothing, and this code shows no message.
                if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
                    new SendOldCodeTask(mContext).start();
                }
            }
        });
        return rootView;
    }

    private final class SendOldCodeTask extends BaseHttpTask {

        SendOldCodeTask(Context context) {
            // The resource text is handed to BaseHttpTask together with the context.
            super(context, ChangePhoneFragment.this.getResString("lib_sending_auth_code"));
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(ChangePhoneFragment.this.mContext);
            // The send follows the account's form: an address that isEmail accepts uses
            // sendEmailAuthCode, and anything else is sent as a phone number.
            if (StringUtil.isEmail(mAccount)) {
                return apiClient.sendEmailAuthCode(mCorePlatform.getCurrentAccount(ChangePhoneFragment.this.mContext), mAccount);
            }
            // The 13 passed here is the same 13 that appears in the "13-1" code type handed to the
            // next screen.
            return apiClient.sendBindPhoneAuthCode(mCorePlatform.getCurrentAccount(ChangePhoneFragment.this.mContext),
                    null, mAccount, 13);
        }

        @Override
        protected void onSucceed(ApiResult<?> result) {
            // Gives the next screen the account, the unchanged bind type and the code type it
            // needs to check the code just sent.
            Bundle bundle = new Bundle();
            bundle.putString("account", mAccount);
            bundle.putShort("extra_bind_phone_type", bindPhoneType);
            bundle.putString("dfgaAuthCodeType", "13-1");
            switchFragment(CancelBindAuthFragment.class, bundle);
        }
    }
}
