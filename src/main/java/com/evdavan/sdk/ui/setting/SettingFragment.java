/*
 * Shows the current account's nickname, masked phone, masked email and a real-name row, and each
 * row opens its own page through switchFragment. The phone and email rows open the bind page when
 * the account has no value there, and otherwise open ChangePhoneFragment with the value under
 * "account". onInitViewData fills the texts and runs again each time the fragment becomes visible
 * after being hidden, so a change made on those pages shows on return.
 */
package com.evdavan.sdk.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.bind.BindEmailFragment;
import com.evdavan.sdk.ui.bind.BindPhoneFragment;
import com.evdavan.sdk.ui.bind.ChangePhoneFragment;
import com.evdavan.sdk.ui.bind.ModifyNickFragment;
import com.evdavan.sdk.ui.bind.RealNameFragment;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 账号设置：nickname, phone, email and real name of the current account, each opening its page.
 */
public class SettingFragment extends BaseFragment {

    @ViewId(name = "lib_setting_nick", type = "id")
    private TextView nickView;
    @ViewId(name = "lib_setting_phone", type = "id")
    private TextView phoneView;
    @ViewId(name = "lib_setting_email", type = "id")
    private TextView emailView;
    @ViewId(name = "lib_setting_real_name", type = "id")
    private TextView realNameView;

    @Override
    protected void onInitTitle(boolean show) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_setting_title"));
    }

    @Override
    protected View onInitView(View view) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_setting"), null);
        ViewInjector.inject(this, rootView);
        nickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(ModifyNickFragment.class, null);
            }
        });
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is fetched at click time rather than cached, so a switch of account
                // is seen. With no account, the click does nothing.
                Account account = mCorePlatform.getCurrentAccount(mContext);
                if (account == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The phone and real-name pages get "source" set to the setting module; the email
                // pages get no "source".
                bundle.putString("source", ResourceHelper.MODULE_SETTING);
                // An empty phone opens BindPhoneFragment with only "source". A stored phone opens
                // ChangePhoneFragment with "source" plus the phone under "account".
                if (StringUtil.isEmpty(account.getPhone())) {
                    switchFragment(BindPhoneFragment.class, bundle);
                } else {
                    bundle.putString("account", account.getPhone());
                    switchFragment(ChangePhoneFragment.class, bundle);
                }
            }
        });
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account account = mCorePlatform.getCurrentAccount(mContext);
                if (account == null) {
                    return;
                }
                // An empty email opens BindEmailFragment with no arguments. A stored email opens
                // ChangePhoneFragment with only the email under "account".
                if (StringUtil.isEmpty(account.getEmail())) {
                    switchFragment(BindEmailFragment.class, null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("account", account.getEmail());
                    switchFragment(ChangePhoneFragment.class, bundle);
                }
            }
        });
        realNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("source", ResourceHelper.MODULE_SETTING);
                switchFragment(RealNameFragment.class, bundle);
            }
        });
        return rootView;
    }

    /** Shown again on going back from a row's page: the rows show that page's change. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible refreshes the rows; hiding does nothing.
        if (!hidden) {
            onInitViewData();
        }
    }

    @Override
    protected void onInitViewData() {
        Account account = mCorePlatform.getCurrentAccount(mContext);
        // With no account, the rows keep whatever text they had, which on first show is the
        // layout's own.
        if (account == null) {
            return;
        }
        // Each row is its label, a space and the value. An empty phone or email leaves just the
        // label and the space. The nickname is appended as is, with no empty check.
        nickView.setText(getResString("lib_setting_nick") + " " + account.getNick());
        phoneView.setText(getResString("lib_setting_phone") + " "
                + (StringUtil.isEmpty(account.getPhone()) ? "" : StringUtil.maskPhone(account.getPhone())));
        emailView.setText(getResString("lib_setting_email") + " "
                + (StringUtil.isEmpty(account.getEmail()) ? "" : StringUtil.maskEmail(account.getEmail())));
        // The real-name row shows only its label, with no account value.
        realNameView.setText(getResString("lib_real_name"));
    }
}
