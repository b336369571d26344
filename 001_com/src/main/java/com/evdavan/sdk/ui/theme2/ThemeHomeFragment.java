package com.evdavan.sdk.ui.theme2;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.db.ChatDBManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.message.MessageDetailFragment;
import com.evdavan.sdk.ui.setting.SettingFragment;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心：the account settings entry and the account's message sessions.
 */
public class ThemeHomeFragment extends BaseFragment {

    @ViewId(name = "lib_home_setting", type = "id")
    private TextView settingButton;
    @ViewId(name = "lib_home_sessions", type = "id")
    private ListView sessionListView;

    private final List<Session> sessions = new ArrayList<Session>();
    private ArrayAdapter<String> sessionAdapter;

    @Override
    protected void onInitTitle(boolean show) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_home_title"));
    }

    @Override
    protected View onInitView(View view) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_theme_home"), null);
        ViewInjector.inject(this, rootView);
        settingButton.setText(getResString("lib_setting_title"));
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(SettingFragment.class, null);
            }
        });
        sessionAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);
        sessionListView.setAdapter(sessionAdapter);
        sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                args.putInt("comeFrom", 0);
                args.putParcelable("session", sessions.get(position));
                switchFragment(MessageDetailFragment.class, args);
            }
        });
        return rootView;
    }

    @Override
    protected void onInitViewData() {
        sessions.clear();
        sessionAdapter.clear();
        Account account = mCorePlatform.getCurrentAccount(mContext);
        if (account == null) {
            return;
        }
        List<Session> list = ChatDBManager.getInstance(mContext).getSessionList(account);
        if (list != null) {
            sessions.addAll(list);
        }
        for (Session session : sessions) {
            sessionAdapter.add(session.getSessionType() == 2 ? session.getSubject() : session.getToUserName());
        }
    }
}
