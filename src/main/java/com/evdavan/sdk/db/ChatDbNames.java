package com.evdavan.sdk.db;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;

/**
 * Names and tables of the per-user chat databases.
 */
public final class ChatDbNames {

    /** ChatDBHelper.onCreate creates these tables. */
    public static Class<?>[] tables = new Class[]{Session.class, Message.class, SystemSession.class, SystemMessage.class};

    private ChatDbNames() {
    }

    /** The chat database file name of a user. */
    public static String getDbName(long userId) {
        return "evdavan_chat_" + userId + ".db";
    }
}
