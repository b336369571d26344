/*
 * Builds the message-center list for the current account from ChatDBManager, with chat sessions
 * first and then system sessions, one text row each. A parallel list keeps the object behind each
 * row, so a click's position finds it again. A chat row opens MessageDetailFragment with its
 * session as a parcelable. A system row collects that session's messages into one alert. Building
 * the view also clears the system-unread flag.
 */
package com.evdavan.sdk.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.db.ChatDBManager;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表：one row per chat session and system session the store holds for the current account;
 * a chat row opens the chat, a system row shows that session's messages.
 */
public class MessageCenterFragment extends BaseFragment {

    /**
     * Filled by ViewInjector in onInitView, so it is only usable after injection.
     */
    @ViewId(name = "lib_message_center_listview", type = "id")
    private ListView listView;

    /** The Session or SystemSession of each row. */
    private final List<Object> sessions = new ArrayList<Object>();

    @Override
    protected void onInitTitle(boolean show) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_home_messages"));
    }

    @Override
    protected View onInitView(View view) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_message_center"), null);
        ViewInjector.inject(this, rootView);
        final Account account = mCorePlatform.getCurrentAccount(mContext);
        final ChatDBManager db = ChatDBManager.getInstance(mContext);
        // rows and sessions get entries in the same order, so index i of rows is the label of
        // index i of sessions. The adapter shows rows and a click reads sessions.
        List<String> rows = new ArrayList<String>();
        List<Session> chats = db.getSessionList(account);
        // A null chat list is skipped and adds no rows.
        if (chats != null) {
            for (Session session : chats) {
                sessions.add(session);
                // A session of type 2 is labelled with its subject; any other type is labelled
                // with the other user's name.
                rows.add(session.getSessionType() == 2 ? session.getSubject() : session.getToUserName());
            }
        }
        for (SystemSession session : db.getSystemSessionList(account)) {
            sessions.add(session);
            // A system session with no last message still gets a row, with an empty label.
            rows.add(session.getLastMessage() == null ? "" : session.getLastMessage().getTitle());
        }
        listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The click position indexes sessions directly; this holds because both lists were
                // filled together.
                Object session = sessions.get(position);
                if (session instanceof Session) {
                    Bundle args = new Bundle();
                    args.putParcelable("session", (Session) session);
                    switchFragment(MessageDetailFragment.class, args);
                } else {
                    StringBuilder text = new StringBuilder();
                    // Each message adds its title, a newline, its content and a blank line, and
                    // trim drops the trailing newlines. For example, messages (A, a) and (B, b)
                    // give "A\na\n\nB\nb".
                    for (SystemMessage message : db.getSystemMessages(account, (SystemSession) session)) {
                        text.append(message.getTitle()).append('\n').append(message.getContent()).append("\n\n");
                    }
                    showAlertDialog(text.toString().trim(), null);
                }
            }
        });
        // 打开消息列表即已读
        ComponentHub.getInstance().getMessageManager().setSystemUnread(mContext, false);
        return rootView;
    }
}
