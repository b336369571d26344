/*
 * Account home screen with four entry views that share one click handler. onInitView injects the
 * views and registers the fragment itself as the listener on each. onClick picks a destination by
 * comparing the clicked view's identity. onInitViewData shows the current account's nick when an
 * account exists.
 */
package com.evdavan.sdk.ui.theme2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.setting.SettingFragment;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 个人中心：当前账号，以及论坛、我的帖子、消息和设置入口
 */
public class ThemeHomeFragment extends BaseFragment implements View.OnClickListener {

    @ViewId(name = "lib_home_nick", type = "id")
    private TextView nickText;

    @ViewId(name = "lib_home_forum", type = "id")
    private View forumEntry;

    @ViewId(name = "lib_home_my_themes", type = "id")
    private View myThemesEntry;

    @ViewId(name = "lib_home_messages", type = "id")
    private View messagesEntry;

    @ViewId(name = "lib_home_settings", type = "id")
    private View settingsEntry;

    @Override
    protected void onInitTitle(boolean visible) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_account_home"));
    }

    @Override
    protected View onInitView(View contentView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_theme_home"), null);
        ViewInjector.inject(this, view);
        forumEntry.setOnClickListener(this);
        myThemesEntry.setOnClickListener(this);
        messagesEntry.setOnClickListener(this);
        settingsEntry.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onInitViewData() {
        Account account = mCorePlatform.getCurrentAccount(mContext);
        // With no current account, the nick view keeps whatever text the layout gives it.
        if (account != null) {
            nickText.setText(account.getNick());
        }
    }

    @Override
    public void onClick(View v) {
        // Comparing by identity works because this listener was set only on these injected views.
        if (v == forumEntry) {
            Bundle args = new Bundle();
            args.putString("forum_show_type", "forum_show_normal");
            // The unqualified ThemeListFragment resolves to the one in this package. The argument
            // selects its normal show type, which opens the first section.
            switchFragment(ThemeListFragment.class, args);
        } else if (v == myThemesEntry) {
            // The fully qualified name selects the list in the theme package, which loads the
            // user's own themes and takes no arguments.
            switchFragment(com.evdavan.sdk.ui.theme.ThemeListFragment.class, null);
        } else if (v == messagesEntry) {
            // Messages open as a new activity rather than through a fragment switch.
            startActivity(ActivityContainer.getMessageIntent(mContext));
        } else if (v == settingsEntry) {
            switchFragment(SettingFragment.class, null);
        }
    }
}
