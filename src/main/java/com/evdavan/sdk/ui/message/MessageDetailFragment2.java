/*
 * Shows a one-to-one or group conversation: a chat list backed by the shared messages list, a
 * reply box and a send button. Once onInitRequest runs, a scheduler ticks every 3 seconds and
 * posts a poll onto handler. LoadMessagesCallback caches the fetched messages, appends the unseen
 * ones to pendingMessages and rebuilds messages through reloadMessages. Sending builds a local
 * Message with a negative id, and SendMessageCallback moves it through status 2 and then 0 or 1
 * while storing it and the session through ChatDBManager. When the fragment is opened by user id
 * instead of by session, session stays null until a poll or a send returns one.
 */
package com.evdavan.sdk.ui.message;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.db.ChatDBManager;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.NetworkManager;
import com.evdavan.sdk.net.NetworkRequest;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.theme.ImagePreviewFragment;
import com.evdavan.sdk.ui.view.ChatListView;
import com.evdavan.sdk.ui.view.EditTextWithClearButton;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnResizeListener so the list height can follow size changes of the root layout.
 */
public class MessageDetailFragment2 extends BaseFragment implements ResizeLayout.OnResizeListener {

    /**
     * Messages from the server poll and from older history pages, kept oldest first because more()
     * prepends; reloadMessages copies them to the front of messages.
     */
    List<Message> pendingMessages = new ArrayList<Message>();
    /**
     * The list the adapter displays; reloadMessages rebuilds it, the send callback appends to it
     * and the failed-message delete removes from it.
     */
    List<Message> messages = new ArrayList<Message>();
    MessageListAdapter adapter;
    /**
     * Set to false the first time more() finds no older messages in the database, so the no-more
     * toast shows only once.
     */
    boolean hasMore = true;
    /**
     * 0 means the arguments carry a Session; any other value means they carry toUserId and
     * toUserName, and the poll looks up the session.
     */
    int comeFrom = 0;
    Session session;
    String toUserId;
    /**
     * True only until the first poll tick; that tick alone sets a request URL from resources.
     */
    private boolean firstLoad = true;
    @ViewId(name = "lib_message_listview", type = "id")
    private ChatListView messageListView;
    @ViewId(name = "lib_no_content_layout", type = "id")
    private View noContentLayout;
    @ViewId(name = "lib_reply_edit", type = "id")
    EditTextWithClearButton replyEdit;
    @ViewId(name = "lib_message_send", type = "id")
    private Button sendButton;
    private String toUserName;
    /**
     * Holds a message id, not a clock time: the last message in the latest cached batch, scanning
     * from its end, whose user is not the account's; onDestroy saves it as the read time when
     * positive.
     */
    private long oldestMessageTime;
    private static final String TAG = MessageDetailFragment2.class.getSimpleName();

    /**
     * Two-thread pool that drives the poll; shut down in onDestroy.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2);
    /**
     * Updated by the adapter's scroll callback; decides whether an incoming poll result scrolls
     * the list.
     */
    private boolean atBottom = false;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            comeFrom = getArguments().getInt("comeFrom");
            if (comeFrom == 0) {
                session = getArguments().getParcelable("session");
            } else {
                toUserId = getArguments().getString("toUserId");
                toUserName = getArguments().getString("toUserName");
            }
        }

        setIsSameLayoutBetweenLandAndPort(false);

        // Wraps the adapter's own scroll handling to track atBottom: with 30 items, first visible
        // 25 and 4 visible, 25 + 4 = 29 >= 29, so the list counts as at the bottom even with the
        // last row hidden.
        this.adapter = new MessageListAdapter(mContext, messages) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                atBottom = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        };

    }

    @Override
    protected void onInitTitle(boolean isNormalTitle) {
        // Passes true whatever isNormalTitle is, so the normal title bar is always used.
        super.onInitTitle(true);
        mTitleLayout.setReturnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        updateTitle();
    }

    /**
     * Prefers the session's peer name and falls back to toUserName, which is all a fragment opened
     * by user id has until a session arrives; called after each send so the title can switch once
     * one comes back.
     */
    private void updateTitle() {
        if (session != null) {
            mTitleLayout.setTitle(session.getToUserName());
        } else if (!TextUtils.isEmpty(toUserName)) {
            mTitleLayout.setTitle(toUserName);
        }
    }

    @Override
    protected View onInitView(View view) {

        // Resize events from the root layout go to onResize, which adjusts the list height through
        // handler.
        mFragmentBaseView.setOnResizeListener(this);

        View dpView = mActivity.getLayoutInflater().inflate(this.getResLayoutId("lib_fragment_message_list_no_voice"), null);

        // Binds the ViewId fields from the inflated layout; every later use of messageListView,
        // replyEdit, sendButton and noContentLayout depends on this running first.
        ViewInjector.inject(this, dpView);

        replyEdit.setHint(getResString("lib_reply_subject"));

        messageListView.setRefreshEnable(false);
        adapter.setOnMessageActionListener(new MessageListAdapter.OnMessageActionListener() {

            @Override
            public void onResend(final Message message) {
                // status 1: sending failed
                if (message != null && message.getStatus() == 1 && NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
                    Account account = mCorePlatform.getLoginAccount(mContext);
                    // Only type 0 messages are resent, through the same path as a new send, so the
                    // message goes through status 2 again and ends at 0 or 1.
                    if (account != null && message.getType() == 0) {
                        sendMessage(account, message);
                    }
                }
            }

            @Override
            public void onMessageLongClick(final Message message) {
                // Only failed messages can be deleted; confirming removes the message from the
                // shown list and the database, then updates the empty view and the adapter.
                if (message != null && message.getStatus() == 1) {
                    showConfirmDialog(MessageDetailFragment2.this.getResString("MessageDetailFragment_1"), new View.OnClickListener() {
                        public void onClick(View v) {
                            messages.remove(message);
                            ChatDBManager.getInstance(mContext).deleteMessage(mCorePlatform.getLoginAccount(mContext), message);
                            updateListState(false, 0);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onImageClick(final Message message) {
                if (message != null) {
                    Bundle args = new Bundle();
                    args.putParcelable("imageMessage", message);
                    switchFragment(ImagePreviewFragment.class, args);
                }

            }
        });

        messageListView.setAdapter(adapter);
        messageListView.setOnScrollListener(adapter);

        messageListView.setTipsText(getResString("lib_evdavan_refresh_tips"));
        messageListView.setHasMore(hasMore);
        // Positions the list at its last row.
        messageListView.setSelection(messages.size());

        messageListView.setOnRefreshListener(new ChatListView.RefreshListener() {
            @Override
            public void more() {
                // Pages older history from the database using the id of the oldest pending message
                // as the cut-off, or 0 when nothing is pending yet.
                long time = 0;
                if (!pendingMessages.isEmpty()) {
                    time = pendingMessages.get(0).getId();
                }
                List<Message> morePendingMessages = ChatDBManager.getInstance(mContext).getMessagesBefore(mCorePlatform.getLoginAccount(mContext), session, time);
                if (morePendingMessages == null || morePendingMessages.isEmpty()) {
                    if (hasMore) {
                        hasMore = false;
                        ToastUtil.show(mContext, getResString("MessageDetailFragment_no_more_message"));
                        updateListState(false, 0);
                    }
                } else {
                    // Selecting the last row of the new batch keeps the previous top message just
                    // below the view: 20 older messages give position 19. A batch of one gives
                    // position 0, which updateListState skips, so the selection stays where it
                    // was.
                    int position = morePendingMessages.size() - 1;
                    // Prepending keeps pendingMessages oldest first.
                    pendingMessages.addAll(0, morePendingMessages);
                    reloadMessages(true, false, position);
                }
            }

            @Override
            public void onRefresh() {

            }
        });
        messageListView.setScrollListener(new ChatListView.ScrollListener() {
            @Override
            public void onScroll(View view, int dir) {
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Account account = mCorePlatform.getLoginAccount(mContext);
                // The text is trimmed before the checks; empty text and text over 1000 characters
                // each get their own toast, and nothing is sent without a logged-in account.
                String text = replyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(mContext, getResString("MessageDetailFragment_2"));
                } else if (text.length() > 1000) {
                    ToastUtil.show(mContext, getResString("MessageDetailFragment_length_limit"));
                } else {
                    if (account != null) {
                        replyEdit.setText("");

                        final Message msg = new Message();
                        if (session != null) {
                            msg.setSessionId(session.getSessionId());
                        }
                        // A negative id marks the message as local until the server answers;
                        // SendMessageCallback deletes the local row for such ids and adopts the
                        // server id.
                        msg.setId(-System.currentTimeMillis());
                        msg.setNick(account.getNick());
                        msg.setUserId(account.getUserId());
                        msg.setAvatar(account.getAvatar());
                        // -1 is the freshly created state, for which the item view shows no status
                        // icon.
                        msg.setStatus(-1);
                        msg.setTime(System.currentTimeMillis());
                        msg.setContent(text);

                        sendMessage(mCorePlatform.getLoginAccount(mContext), msg);
                    }
                }
            }
        });

        // Restores the saved draft for this session; a fragment opened by user id has no session
        // here and gets none.
        if (session != null) {
            ComponentHub.getInstance().init();
            String draft = ComponentHub.draftStore.getDraft(mContext, session.getSessionId());
            if (!TextUtils.isEmpty(draft)) {
                replyEdit.setText(draft);
            }
        }

        updateEmptyView();

        return dpView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops queued resize messages and delayed runnables so a height worked out for the old
        // orientation is not applied.
        handler.removeCallbacks(null);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Saves the trimmed reply text as the session's draft, even when empty, before leaving;
        // without a session no draft is kept.
        String content = replyEdit.getText().toString().trim();
        if (session != null) {
            ComponentHub.getInstance().init();
            ComponentHub.draftStore.saveDraft(mContext, session.getSessionId(), content);
        }
        goBack();
    }

    @Override
    protected void onInitRequest() {
        super.onInitRequest();
        // First tick after 10 ms, then every 3000 ms; each tick only posts to handler, so the
        // request is built on handler's thread rather than on a pool thread.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Account account = mCorePlatform.getLoginAccount(mContext);
                        // Without a logged-in account the tick sends nothing but still clears
                        // firstLoad.
                        if (account != null) {
                            NetworkRequest.Builder builder = new NetworkRequest.Builder();
                            if (firstLoad) {
                                builder.setUrl(getResString("MessageDetailFragment_3"));
                            }
                            NetworkRequest request = builder.setListener(new LoadMessagesCallback(account)).setExecutor(new NetworkManager.NetworkAction() {
                                @Override
                                public ApiResult onExecuteEvdavanNetworkInterface() {
                                    ApiClient client = new ApiClient(mContext);
                                    // For a fragment opened by user id, every poll first asks the
                                    // server for the session with that user and stores it; a
                                    // non-zero code ends the poll with that result.
                                    if (comeFrom != 0) {
                                        ApiResult result = client.getSessionWithUser(account, toUserId);
                                        if (result.getCode() == 0) {
                                            session = (Session) result.getData();
                                        } else {
                                            return result;
                                        }
                                    }
                                    ApiResult result;
                                    // Asks for 300 messages when deleteSessionMessages returns
                                    // false and for 20 when it returns true.
                                    if (!ChatDBManager.getInstance(mContext).deleteSessionMessages(account, session)) {
                                        result = client.getSessionMessages(account, session.getSessionId(), 300);
                                    } else {
                                        result = client.getSessionMessages(account, session.getSessionId(), 20);
                                    }
                                    return result;
                                }
                            }).build();
                            NetworkManager.getInstance().execute(mContext, request, true);
                        }
                        if (firstLoad) {
                            firstLoad = false;
                        }
                    }
                });
            }
        }, 10, 3000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a positive id from cacheMessagesAndUpdateTime is saved as the read time; 0 means no
        // message from another user was seen.
        if (session != null && oldestMessageTime > 0) {
            ComponentHub.getInstance().init();
            ComponentHub.draftStore.saveReadTime(mContext, session.getSessionId(), oldestMessageTime);
        }
        // Stops further ticks and drops any tick, resize message or goBack still queued on handler.
        scheduler.shutdownNow();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds messages from scratch as pendingMessages followed by the database's recent sent
     * messages, so repeated calls don't stack duplicates. Does nothing without an account or a
     * session. doUpdateUI decides whether the list's refresh state and selection are touched;
     * needRefresh and refreshPosition go on to updateListState.
     */
    final void reloadMessages(boolean doUpdateUI, boolean needRefresh, int refreshPosition) {
        Account account = mCorePlatform.getLoginAccount(mContext);
        if (account != null && session != null) {
            messages.clear();
            messages.addAll(pendingMessages);
            List<Message> list = ChatDBManager.getInstance(mContext).getRecentSentMessages(account, session);
            if (list != null) {
                messages.addAll(list);
            }

            adapter.notifyDataSetChanged();
            if (doUpdateUI) {
                updateListState(needRefresh, refreshPosition);
            }
        }
    }

    /**
     * needRefresh ends a refresh and jumps to the last row; otherwise it ends a load-more and
     * selects refreshPosition unless that is 0. The hasMore flag and the empty view are refreshed
     * in both cases.
     */
    private void updateListState(boolean needRefresh, int refreshPosition) {
        messageListView.setHasMore(hasMore);
        if (needRefresh) {
            messageListView.onRefreshComplete();
            messageListView.setSelection(messages.size());
        } else {
            messageListView.onGetMoreComplete();
            if (refreshPosition != 0) {
                messageListView.setSelection(refreshPosition);
            }
        }

        updateEmptyView();
    }

    /**
     * INVISIBLE keeps the empty layout's space in the layout rather than removing it.
     */
    private void updateEmptyView() {
        if (messages == null || messages.isEmpty()) {
            noContentLayout.setVisibility(View.VISIBLE);
        } else {
            noContentLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResize(int w, int h, int ow, int oh) {
        // When only one dimension shrinks (e.g. soft keyboard shown), shrink the list by that amount; otherwise restore it.
        if (w == ow) {
            android.os.Message msg = new android.os.Message();
            // Keyboard shown: width 1080 unchanged and height going from 1800 to 1100 give what 0
            // and arg1 700. When neither dimension changes, both branches run and two restore
            // messages are sent.
            if (h < oh) {
                msg.what = 0;
                msg.arg1 = oh - h;
            } else {
                msg.what = 1;
                msg.arg1 = 0;
            }
            handler.sendMessage(msg);
        }
        if (h == oh) {
            android.os.Message msg = new android.os.Message();
            if (w < ow) {
                msg.what = 0;
                msg.arg1 = ow - w;
            } else {
                msg.what = 1;
                msg.arg1 = 0;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * what 0 sets the list height to the screen height minus arg1 and scrolls to the last row;
     * what 1 restores the full screen height because arg1 is 0. With a 1920-pixel screen and arg1
     * 700 the list becomes 1220 pixels tall. showLoadError also posts its delayed goBack here.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(android.os.Message msg) {
            ViewGroup.LayoutParams params = messageListView.getLayoutParams();
            switch (msg.what) {
                case 0:
                    params.height = mContext.getResources().getDisplayMetrics().heightPixels - msg.arg1;
                    messageListView.setLayoutParams(params);
                    messageListView.setSelection(messages.size());
                    break;
                case 1:
                    params.height = mContext.getResources().getDisplayMetrics().heightPixels - msg.arg1;
                    messageListView.setLayoutParams(params);
                    break;
            }
        }
    };

    /**
     * Sends by toUserId when there is no session yet, otherwise to the session;
     * SendMessageCallback reads the result as a Session in the first case and as a Message in the
     * second.
     */
    private void sendMessage(final Account account, final Message message) {
        NetworkRequest request = new NetworkRequest.Builder().setListener(new SendMessageCallback(message)).setExecutor(new NetworkManager.NetworkAction() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                ApiClient client = new ApiClient(mContext);
                if (session == null) {
                    return client.sendTextToUser(account, toUserId, message.getContent());
                } else {
                    return client.sendTextToSession(account, session.getSessionId(), message.getContent());
                }
            }
        }).build();
        NetworkManager.getInstance().execute(mContext, request, true);
    }

    private final class SendMessageCallback extends NetworkManager.EmptyListener {

        private Message message;

        private SendMessageCallback(Message message) {
            this.message = message;
        }

        @Override
        public void onStart() {
            super.onStart();
            // status 2: sending
            handleMessageSendResult(2);
        }

        @Override
        public void onSuccess(ApiResult result) {
            super.onSuccess(result);
            ToastUtil.show(mContext, getResString("MessageDetailFragment_4"));
            Object resultObject = result.getData();
            Message msg = null;
            // With no session the result is a new Session whose last message is the one just sent;
            // that session is kept for later polls and sends.
            if (session == null) {
                session = (Session) resultObject;
                msg = session.getLastMessage();
            } else {
                msg = (Message) resultObject;
            }
            //用服务器返回的最后一条消息回填本地消息
            if (msg != null) {
                // The local placeholder row is deleted first so the database does not keep it
                // beside the copy stored under the server id.
                if (message.getId() < 0) {
                    ChatDBManager.getInstance(mContext).deleteMessage(mCorePlatform.getLoginAccount(mContext), message);
                }
                message.setId(msg.getId());
                message.setSessionId(session.getSessionId());
                message.setContent(msg.getContent());
                message.setTime(msg.getTime());
                message.setType(msg.getType());
            }
            // status 0: sent
            handleMessageSendResult(0);
        }

        @Override
        public void onFail(ApiResult result) {
            super.onFail(result);
            // status 1: failed
            handleMessageSendResult(1);
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            handleMessageSendResult(1);
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
            handleMessageSendResult(1);
        }

        @Override
        public void onStopLoading() {
            // Stopped loading counts as a failure, so the message shows the resend icon.
            super.onStopLoading();
            handleMessageSendResult(1);
        }

        /**
         * Status 2 only saves the session; 0 and 1 also store the message, and 0 also makes it the
         * session's last message. While session is null nothing is written to the database, so a
         * failed first send to a user is kept in memory only. The message is appended once, and
         * resetting the adapter on the list redraws it and jumps to the end.
         */
        private void handleMessageSendResult(int status) {
            message.setStatus(status);

            if (session != null) {
                ChatDBManager.getInstance(mContext).saveSession(mCorePlatform.getLoginAccount(mContext), session);

                if (status == 0 || status == 1) {
                    ChatDBManager.getInstance(mContext).addMessage(mCorePlatform.getLoginAccount(mContext), message);
                }

                if (status == 0) {
                    session.setLastMessage(message);
                    ChatDBManager.getInstance(mContext).saveMessage(mCorePlatform.getLoginAccount(mContext), session, message);
                }
            }

            if (!messages.contains(message)) {
                messages.add(message);
            }
            if (session != null) {
                adapter.setSession(session);
                adapter.setHasNewMessage(session.isHasNewMessage());
            }
            messageListView.setAdapter(adapter);
            messageListView.setSelection(messages.size());
            updateEmptyView();
            updateTitle();
        }
    }

    private final class LoadMessagesCallback extends NetworkManager.EmptyListener {

        private Account account;

        private LoadMessagesCallback(Account account) {
            this.account = account;
        }

        @Override
        public void onStart() {
            super.onStart();
            noContentLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSuccess(final ApiResult result) {
            super.onSuccess(result);
            ChatDBManager.getInstance(mContext).saveSession(account, session);

            // Skips the background work when no list came back or every fetched message is
            // already shown. This depends on Message equality.
            if (result.getData() != null && !messages.containsAll((List<?>) result.getData())) {
                // Copy made before the background task starts, so doInBackground compares against
                // a snapshot rather than the live list.
                final List<Message> shownMessages = new ArrayList<Message>(messages);
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(final Object[] params) {
                        // Stores the batch in the database and updates oldestMessageTime, then
                        // returns only the messages not already shown.
                        LoadMessagesCallback.this.cacheMessagesAndUpdateTime(LoadMessagesCallback.this.account, result);

                        List<Message> list = (List<Message>) result.getData();
                        List<Message> list2 = new ArrayList<Message>();
                        for (Message msg : list) {
                            if (!shownMessages.contains(msg)) {
                                list2.add(msg);
                            }
                        }

                        return list2;
                    }

                    @Override
                    protected void onPostExecute(final Object params) {
                        List<Message> recentMessages = (List<Message>) params;
                        super.onPostExecute(recentMessages);

                        pendingMessages.addAll(recentMessages);

                        // Scrolls to the new messages only when the user was at the bottom;
                        // otherwise the data changes without moving the selection.
                        if (atBottom) {
                            reloadMessages(true, true, 0);
                        } else {
                            reloadMessages(false, true, 0);
                        }
                        // A session flagged with new messages has its stored session row deleted
                        // after the reload.
                        if (session.isHasNewMessage()) {
                            ChatDBManager.getInstance(mContext).deleteSession(mCorePlatform.getLoginAccount(mContext), session);
                        }
                    }
                }.execute();
            }
        }

        @Override
        public boolean isShowError(ApiResult result) {
            // Codes other than 11101 always show an error; 11101 is left to the default rule.
            if (result.getCode() != 11101) {
                return true;
            }

            return super.isShowError(result);
        }

        @Override
        public void onFail(ApiResult result) {
            // 11101 only ends the refresh state; any other failure goes through showLoadError.
            if (result.getCode() == 11101) {
                updateListState(true, 0);
            } else {
                showLoadError();
            }
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            showLoadError();
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
            showLoadError();
        }

        @Override
        public void onStopLoading() {
            super.onStopLoading();
            showLoadError();
        }

        /**
         * Without a session there is nothing to show, so the fragment closes after 500 ms; with
         * one, the list just leaves its refresh state.
         */
        private void showLoadError() {
            if (session == null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        goBack();
                    }
                }, 500L);
            } else {
                updateListState(true, 0);
            }
        }

        private synchronized void cacheMessagesAndUpdateTime(final Account account, ApiResult result) {
            List<Message> list = (List<Message>) result.getData();
            // Null or empty data returns early and leaves oldestMessageTime unchanged.
            if (list == null || list.isEmpty()) {
                return;
            }

            ChatDBManager.getInstance(mContext).addMessages(account, list);

            long time = 0;
            // Scans from the end for the first message from a different user and keeps its id;
            // with no such message time stays 0, and onDestroy then saves nothing.
            for (int i = list.size() - 1; i >= 0; i--) {
                Message msg = list.get(i);
                if (msg.getUserId() != account.getUserId()) {
                    time = msg.getId();
                    break;
                }
            }
            oldestMessageTime = time;
        }
    }
}
