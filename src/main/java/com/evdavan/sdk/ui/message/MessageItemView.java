/*
 * Defines a message row that binds itself to one message of a session.
 */
package com.evdavan.sdk.ui.message;

import android.widget.BaseAdapter;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;

/**
 * 消息列表的一行
 */
public interface MessageItemView {

    void bind(Session session, Message message, boolean forceReload, BaseAdapter adapter);
}
