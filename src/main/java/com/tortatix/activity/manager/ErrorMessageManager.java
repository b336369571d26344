/*
 * Lazily created singleton that turns a negative error code into JSON through ErrorResult, pairing
 * the code with a localized message. The code-to-message table is filled once by loadMessages,
 * which must run before getErrorJson, because the table is null until then.
 */
package com.tortatix.activity.manager;

import android.content.Context;
import android.util.SparseArray;

import com.tortatix.activity.models.ErrorResult;

public class ErrorMessageManager {
    public static ErrorMessageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ErrorMessageManager() {

    }

    /**
     * Maps codes -1 to -6 to message texts; it is null until loadMessages is called.
     */
    private SparseArray<String> messages;

    public String getErrorJson(int code) {
        // A code that is not in the table gets a null message from SparseArray.get, which is
        // passed to ErrorResult as it is.
        ErrorResult er = new ErrorResult(code, messages.get(code));
        return er.toJson();
    }

    public void loadMessages(Context context) {
        // The null check means only the first call loads anything; later calls, even with a
        // different context, keep the texts already loaded.
        if (messages == null) {
            messages = new SparseArray<>();

            messages.put(-1, ResourceHelper.getString(context,
                    "pw_act_error_function_not_exist"));
            messages.put(-2, ResourceHelper.getString(context,
                    "pw_act_error_param"));
            messages.put(-3, ResourceHelper.getString(context,
                    "pw_act_error_net"));
            messages.put(-4, ResourceHelper.getString(context,
                    "pw_act_error_app_not_implement"));
            messages.put(-5, ResourceHelper.getString(context,
                    "pw_act_error_cancel"));
            messages.put(-6, ResourceHelper.getString(context,
                    "pw_act_error_no_permission"));
        }
    }

    private static class InstanceHolder {
        private static final ErrorMessageManager INSTANCE = new ErrorMessageManager();
    }
}
