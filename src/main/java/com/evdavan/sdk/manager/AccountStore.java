/*
 * Keeps the observers of account changes and the helpers that persist account state. The single
 * instance holds two lists, AccountListener for account changes and RefreshCallback for refresh
 * requests, and each ignores duplicate registrations. The static helpers write account state both
 * to CorePlatform's in-memory current account and to AccountDBManager. validateNickname checks a
 * proposed nickname locally, and NickModifyTask then sends it to the server; on success it updates
 * the database, the current account and every AccountListener before reporting a result code to
 * its caller.
 */
package com.evdavan.sdk.manager;

import android.content.Context;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.db.AccountDBManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class AccountStore {

    private static final AccountStore instance = new AccountStore();

    private List<AccountListener> listeners = new ArrayList<AccountListener>();

    public interface AccountListener {
        public void onAccountChanged(Account account);
    }

    private List<RefreshCallback> callbacks = new ArrayList<RefreshCallback>();

    public interface RefreshCallback {
        public void onRefresh();
    }

    private AccountStore() {

    }

    public static AccountStore getInstance() {
        return instance;
    }

    /**
     * Sets the current-login flag to 1 before writing, so the database row and the in-memory
     * current account carry the same flag.
     */
    public static void saveCurrentAccount(Context context, Account account) {
        account.setIsCurrentLoginAccount((short) 1);
        CorePlatform.getInstance().setCurrentAccount(account);
        AccountDBManager.getInstance(context).updateAccount(account);
    }

    /**
     * Blanks the token on the passed object itself; the in-memory current account is replaced only
     * when the user ids match, while the database logout mark is applied either way. A null
     * account does nothing.
     */
    public static void invalidateAccount(Context context, Account account) {
        if (account != null) {
            account.setToken("");
            Account current = CorePlatform.getInstance().getCurrentAccount(context);
            if (current != null && account.getUserId() == current.getUserId()) {
                //clear current account token
                CorePlatform.getInstance().setCurrentAccount(account);
            }
            AccountDBManager.getInstance(context).setAccountLogout(account);
        }
    }

    public static Account loadAccount(Context context) {
        return AccountDBManager.getInstance(context).getLastLoginAccount();
    }

    public final void addListener(AccountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(AccountListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners are called synchronously in registration order; LoginManager.notifyLogout passes
     * null here, so listeners must accept a null account.
     */
    public final void notifyAccountChanged(Account account) {
        for (AccountListener listener : listeners) {
            listener.onAccountChanged(account);
        }
    }

    public final void addCallback(RefreshCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void removeCallback(RefreshCallback callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    /**
     * Runs each registered RefreshCallback in registration order on the calling thread.
     */
    public final void notifyCallbacks() {
        for (RefreshCallback callback : callbacks) {
            callback.onRefresh();
        }
    }

    /**
     * Returns false with a toast when the nickname is empty, unchanged, or outside 4 to 16 UTF-8
     * bytes inclusive; e.g. "ab" is 2 bytes and fails, while two CJK characters take 6 bytes and
     * pass.
     */
    public static boolean validateNickname(Context ctx, String newNick, String oldNick) {

        // 昵称为空时返回 false
        if (StringUtil.isEmpty(newNick)) {
            ToastUtil.showToast(ctx, "昵称不能为空！");
            return false;
        }

        if (newNick.equals(oldNick)) {
            ToastUtil.showToast(ctx, "");
            return false;
        }
        try {
            if (newNick.getBytes("UTF-8").length < 4
                    || newNick.getBytes("UTF-8").length > 16) {
                ToastUtil.showToast(ctx,
                        ResourceHelper.getString(ctx, "lib_modify_nick_error"));
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, the length check would be skipped and true returned.
            e.printStackTrace();
        }
        return true;
    }

    public static final class NickModifyTask extends BaseHttpTask {
        private Context context;
        private String nick;
        private Account account;
        private EvdavanPlatform.OnAccountListener listener;

        public NickModifyTask(Context ctx, String nick, Account account, EvdavanPlatform.OnAccountListener listener) {
            super(ctx, "正在修改昵称...");
            this.context = ctx;
            this.nick = nick;
            this.account = account;
            this.listener = listener;

            // A null account cancels the task at construction, since doInBackground dereferences
            // it to read the token.
            if (this.account == null) {
                cancel(true);
            }
        }

        /**
         * Sends the account, the new nickname and the account's current token in one request off
         * the calling thread.
         */
        @Override
        protected Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(context);
            return apiClient.modifyNick(account, nick, account.getToken());
        }

        /**
         * Writes the new nickname to the database first, then to the in-memory account and
         * CorePlatform, then notifies AccountListeners and reports 0; onFailed reports 1 and
         * onInvalidToken reports 2.
         */
        @Override
        protected void onSucceed(ApiResult<?> result) {
            ToastUtil.showToast(context, "昵称修改成功！");
            AccountDBManager.getInstance(context).updateNickName(account.getUserId(), nick);
            if (account != null) {
                account.setNick(nick);
                CorePlatform.getInstance().setCurrentAccount(account);

                getInstance().notifyAccountChanged(account);

                notifyListener(0);
            } else {
                notifyListener(1);
            }
        }

        @Override
        protected void onFailed(ApiResult<?> result) {
            notifyListener(1);
        }

        @Override
        protected void onInvalidToken() {
            notifyListener(2);
        }

        private void notifyListener(int retCode) {
            if (listener != null) {
                listener.onCallBack(retCode);
            }
        }
    }
}
