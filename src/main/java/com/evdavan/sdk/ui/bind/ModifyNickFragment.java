/*
 * Lets the user change the current account's nickname. onInitData reads the account and its nick,
 * and onInitView inflates the layout, fills the annotated views and prefills the field. The
 * confirm handler compares the trimmed input with the stored nick before it starts a network task.
 * The nick field also holds unsubmitted text across configuration changes:
 * saveDataBeforeConfigurationChanged writes it and restoreDataFromLastConfiguration reads it back.
 */
package com.evdavan.sdk.ui.bind;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * Edits the current account's nickname and submits it through AccountStore.NickModifyTask. It
 * returns to the previous screen only on an unchanged nick or a result of 0.
 */
public class ModifyNickFragment extends BaseFragment {

    /**
     * These view fields are filled by ViewInjector.inject in onInitView, so code that runs before
     * that point must not touch them.
     */
    @ViewId(name = "lib_nick", type = "id")
    private EditText nickInput;

    @ViewId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    /**
     * userId and nick are copied from the current account in onInitData; when no account exists
     * both keep their defaults and the confirm handler does nothing.
     */
    private long userId;
    private Account account;
    private String nick;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // Empty input is stored as "" so that the restore step skips setText and leaves the
        // rebuilt field as it is.
        if (!TextUtils.isEmpty(nickInput.getText())) {
            nick = nickInput.getText().toString();
        } else {
            nick = "";
        }
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(nick)) {
            nickInput.setText(nick);
        }
        nickInput.requestFocus();
    }

    @Override
    protected void onInitData() {
        account = mCorePlatform.getCurrentAccount(mContext);
        if (account != null) {
            userId = account.getUserId();
            nick = account.getNick();
        }
    }

    @Override
    protected View onInitView(View view) {
        // The incoming view argument is ignored; a fresh layout is always inflated and returned.
        view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_modifynick", "layout"), null);
        ViewInjector.inject(this, view);
        if (!TextUtils.isEmpty(nick)) {
            nickInput.setText(nick);
            nickInput.requestFocus();
            // Puts the cursor after the last character, e.g. nick "abc" gives selection index 3.
            nickInput.setSelection(nick.length());
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the click is silently ignored and no message is shown.
                if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
                    if (account != null) {
                        // 获取用户输入的信息
                        String newNick = nickInput.getText().toString().trim();
                        // **[新昵称和原昵称一致的情况]**
                        if (newNick.equals(account.getNick())) {
                            // Because the input is trimmed first, typing " abc " when the stored
                            // nick is "abc" counts as unchanged and just leaves the screen.
                            goBack();
                        } else {
                            CorePlatform corePlatform = mCorePlatform;
                            Context context = mContext;
                            // Any nonzero result keeps the fragment open so the user can edit and
                            // retry.
                            EvdavanPlatform.OnAccountListener listener = new EvdavanPlatform.OnAccountListener() {
                                @Override
                                public void onCallBack(int result) {
                                    switch (result) {
                                        case 0:
                                            goBack();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            // The account is read again at click time, and the old nick passed to
                            // validateNickname comes from this fresh copy rather than the field.
                            Account currentAccount = corePlatform.getCurrentAccount(context);
                            if (currentAccount != null) {
                                // The returned instance is discarded; validateNickname is called
                                // statically.
                                AccountStore.getInstance();
                                if (AccountStore.validateNickname(context, newNick, currentAccount.getNick())
                                        && NetworkUtil.getInstance(context).isNetworkAvailable()) {
                                    // Runs only when validation passes and the network is still
                                    // available; otherwise nothing visible happens here.
                                    new AccountStore.NickModifyTask(context, newNick, currentAccount, listener).execute();
                                }
                            }
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    protected void onInitTitle(boolean show) {
        // The show argument is ignored and the title bar is always shown.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("ModifyNickFragment_1"));
    }
}
