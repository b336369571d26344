package com.evdavan.sdk.bean;

import android.content.Context;

/**
 * 论坛接口返回结果: code (0 success), message and data of one forum-server call.
 */
public class ApiResponse<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    /**
     * The server's message, or the network error text when there is none.
     */
    public String getMessage(Context context) {
        if ((message == null || message.length() == 0) && context != null) {
            int id = context.getResources().getIdentifier("lib_login_network_error", "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return message;
    }

    public String getErrorMessage(Context context) {
        return getMessage(context);
    }
}
