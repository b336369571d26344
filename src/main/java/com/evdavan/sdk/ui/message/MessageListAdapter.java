/*
 * Turns a session's message list into rows. It reuses MessageMeToOtherLayout views, binds each one
 * to the session and the new-message flag, and sends resend, image-click and long-click actions to
 * one OnMessageActionListener. getView reads session and hasNewMessage on every call, so they take
 * effect on the next redraw. The scroll callbacks do nothing.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;

import java.util.List;

/**
 * 会话留言列表：one MessageMeToOtherLayout row per message; row actions go to the listener.
 */
public class MessageListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    public interface OnMessageActionListener {
        void onResend(Message message);

        void onImageClick(Message message);

        /**
         * onDelete does nothing by default. onMessageLongClick forwards to it, so a listener that
         * only overrides onDelete still receives long clicks.
         */
        default void onDelete(Message message) {
        }

        /**
         * Long click on a row; the delete screens name it onDelete.
         */
        default void onMessageLongClick(Message message) {
            onDelete(message);
        }
    }

    private final Context context;
    private final List<Message> messages;
    private OnMessageActionListener listener;
    private Session session;
    /**
     * 有新消息时头像重新加载
     */
    private boolean hasNewMessage;

    public MessageListAdapter(Context context, List<Message> messages) {
        this.context = context;
        // The list is held, not copied; the caller changes it and then calls notifyDataSetChanged.
        this.messages = messages;
    }

    public void setOnMessageActionListener(OnMessageActionListener listener) {
        this.listener = listener;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    /**
     * Rows call these to reach the listener; with no listener set, the action is dropped.
     */
    public void performResend(Message message) {
        if (listener != null) {
            listener.onResend(message);
        }
    }

    public void performLongClick(Message message) {
        if (listener != null) {
            listener.onMessageLongClick(message);
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any convertView that is not a MessageMeToOtherLayout is ignored and a new row is
        // created.
        MessageMeToOtherLayout row = convertView instanceof MessageMeToOtherLayout
                ? (MessageMeToOtherLayout) convertView : new MessageMeToOtherLayout(context);
        final Message message = getItem(position);
        row.bind(session, message, hasNewMessage, this);
        // Only type 2 messages get a click handler. Other messages have it cleared, because a
        // recycled row would otherwise keep the previous message's handler.
        if (message.getType() == 2) {
            row.messageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the row was bound still
                    // gets the click.
                    if (listener != null) {
                        listener.onImageClick(message);
                    }
                }
            });
        } else {
            row.messageContainer.setOnClickListener(null);
        }
        return row;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
