/*
 * Runs a quick-login screen for accounts already saved on the device. It shows one chosen account,
 * lets the user pick another from a popup list, and logs in with that account's stored token.
 * onInitData loads the last used account from AccountStore. onResume rebuilds the popup list from
 * AccountDBManager and puts a "create new" entry at its end. refreshSelectedAccount and
 * setPlatformIcon draw whichever account is chosen. LoginTask checks the token, then does a fast
 * login, and on failure sends the user to a login screen that fits the account's platform. The
 * click listeners, the delete callback and the task all share the fields accounts, currentAccount
 * and popupShown.
 */
package com.evdavan.sdk.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountCheckInfo;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.db.AccountDBManager;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.ClickUtil;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public class SelectAccountFragment extends ThirdPartyLoginFragment {
    /**
     * Log tag, used only by setPlatformIcon when the platform value is not recognised.
     */
    private static final String TAG2 = SelectAccountFragment.class.getCanonicalName();

    @ViewId(name = "show_sdk_version_area", type = "id")
    private View sdkVersionArea;

    @ViewId(name = "lib_selected_account_layout", type = "id")
    private View selectedAccountLayout;

    @ViewId(name = "lib_login", type = "id")
    protected TextView loginButton;

    @ViewId(name = "lib_platform_tip", type = "id")
    private ImageView platformIcon;
    @ViewId(name = "lib_name", type = "id")
    TextView nameText;

    @ViewId(name = "lib_login_nickname", type = "id")
    TextView nicknameText;

    @ViewId(name = "lib_last_login_time", type = "id")
    private TextView lastLoginTimeText;

    @ViewId(name = "lib_popup_window_anchor", type = "id")
    private View popupAnchor;

    /**
     * Created in onInitData, given its listeners in onInitView and given its adapter in the first
     * onResume, so it only shows entries once onResume has run.
     */
    protected HiddenPopUp popupWindow;

    @ViewId(name = "lib_login_layout", type = "id")
    private View loginLayout;

    @ViewId(name = "lib_other_login_method_guide_layout", type = "id")
    private View otherLoginGuideLayout;

    @ViewId(name = "lib_other_login_method_guide", type = "id")
    private TextView otherLoginGuideText;

    /**
     * accounts is the same list object the popup's item clicks index into; onResume refills it in
     * place and always ends it with a synthetic create-new entry. popupShown flips on each tap of
     * the selected-account row and only decides whether the list-open event is tracked.
     */
    AccountListAdapter accountAdapter;
    List<Account> accounts;
    Account currentAccount;
    boolean popupShown;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(SMALL_FRAGMENT_DIALOG);
        popupWindow = new HiddenPopUp(mContext);
        // May be null when no account was stored; refreshSelectedAccount then shows the "select
        // account" prompt, and the login button shows a toast instead of starting a task.
        currentAccount = AccountStore.getInstance().loadAccount(mContext);
        popupShown = false;
    }

    @Override
    protected void onInitTitle(boolean reset) {
        super.onInitTitle(false);
        hideSolideLine();
        hideTitleLeftArrow();
    }

    @Override
    protected View onInitView(View v) {
        setBackgroundNotTransparent();
        View view = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_select_account", "layout"), null);
        ViewInjector.injectViews(this, view);

        Analytics.init();
        Analytics.trackEvent(mContext, "openFastLoginView", ResourceHelper.buildEmptyParams());

        // Runs before onResume has loaded the list, so the first display depends only on the
        // account loaded in onInitData.
        refreshSelectedAccount();
        popupWindow.setListView(getResId(
                "lib_listview_select_account", "layout"));
        popupWindow
                .setBackground(getResId("lib_white_with_corner_background", "drawable"));
        // The position indexes accounts directly, so the adapter must list entries in the same
        // order. Picking the trailing create-new entry makes refreshSelectedAccount switch to
        // AccountLoginFragment.
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position,
                    long id) {
                if (accounts != null) {
                    currentAccount = accounts.get(position);
                    refreshSelectedAccount();
                    popupWindow.hidePopupWindow();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        setVersionClickListener(sdkVersionArea);
        selectedAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // The flag only decides whether the analytics event fires: the first tap tracks
                // it, the second does not, and so on. showAccountPopup is called on every tap.
                if (popupShown) {
                    popupShown = false;
                } else {
                    Analytics.init();
                    Analytics.trackEvent(mContext, "openFastLoginListView", ResourceHelper.buildEmptyParams());
                    popupShown = true;
                }
                showAccountPopup();
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                Analytics.init();
                Analytics.trackEvent(mContext, "clickFastLoginButton", ResourceHelper.buildEmptyParams());
                // With no network connection nothing happens after the tracked click: there is no
                // toast and no task. The task ignores its Integer parameters, so an empty array is
                // passed.
                if (currentAccount == null) {
                    ToastUtil.show(mContext,
                            getResString("lib_select_account"));
                } else if (NetworkUtil.getInstance(mContext)
                        .isConnected()) {
                    new SelectAccountFragment.LoginTask().execute(new Integer[0]);
                }
            }
        });
        otherLoginGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                Analytics.init();
                Analytics.trackEvent(mContext, "clickFastOtherLoginButton", ResourceHelper.buildEmptyParams());
                switchFragment(AccountLoginFragment.class, null);
            }
        });
        return view;
    }

    @Override
    protected void onInitViewData() {
        otherLoginGuideText
                .setText(getResString("lib_select_other_login_method"));
        loginButton.setText(getResString("lib_login"));
    }

    /**
     * Picks one of three displays: a create-new entry leaves this screen for AccountLoginFragment,
     * a real account shows its icon, name, nickname and last login time, and null shows a prompt
     * with the secondary texts hidden.
     */
    final void refreshSelectedAccount() {
        if (currentAccount != null && currentAccount.isCreateNew()) {
            Analytics.init();
            Analytics.trackEvent(mContext, "clickNewLoginButton", ResourceHelper.buildEmptyParams());
            switchFragment(AccountLoginFragment.class, null);
        } else if (currentAccount != null) {
            setPlatformIcon(currentAccount.getPlatform());
            nicknameText.setVisibility(View.VISIBLE);
            ResourceHelper.bindAccountName(nameText, nicknameText, currentAccount);
            ResourceHelper.bindLastLoginTime(lastLoginTimeText, currentAccount);
        } else {
            nameText.setText(getResString("lib_select_account"));
            lastLoginTimeText.setVisibility(View.GONE);
            nicknameText.setVisibility(View.GONE);
        }
    }

    /**
     * Platform 0 also reads currentAccount's phone (not the argument) to choose between the phone
     * and email icon, so callers must set currentAccount first, as the delete callback does.
     * Unknown values are logged, and the icon keeps whatever it showed before.
     */
    final void setPlatformIcon(short platform) {
        switch (platform) {
            case 0:
                if (StringUtil.isEmpty(currentAccount.getPhone())) {
                    platformIcon.setImageResource(getResId(
                            "lib_platform_tip_evdavan_email", "drawable"));
                }else {
                    platformIcon.setImageResource(getResId(
                            "lib_platform_tip_evdavan", "drawable"));
                }
                break;
            case 13:
                platformIcon.setImageResource(getResId(
                        "lib_platform_tip_weixin", "drawable"));
                break;
            case 1:
                platformIcon.setImageResource(getResId(
                        "lib_platform_tip_qq", "drawable"));
                break;
            case 2:
                platformIcon.setImageResource(getResId(
                        "lib_platform_tip_sina", "drawable"));
                break;
            case 3:
                platformIcon.setImageResource(getResId(
                        "lib_platform_tip_pwrd", "drawable"));
                break;
            default:
                Log.e(TAG2, "setPlatformBackground: error  type = "
                        + platform);
                break;
        }
    }

    /**
     * Does nothing while the list is null or empty. The popup width follows the selected-account
     * row, so it must be called after layout has measured that row.
     */
    final void showAccountPopup() {
        if (accounts != null && accounts.size() > 0) {

            popupWindow.setPopupWindowWidth(
                    selectedAccountLayout.getWidth() + DensityUtil.dip2px(mContext, 0)
            );

            // Caps the height at five 47dp rows in portrait or three 50dp rows in landscape, and
            // only once that many entries exist. The create-new entry counts, so four stored
            // accounts in portrait give 5 entries and a height of 5 × 47dp converted to pixels.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (accounts != null && accounts.size() >= 5) {
                    popupWindow.setPopupWindowHeight(DensityUtil.dip2px(mContext, 47) * 5);
                }
            } else {
                if (accounts != null && accounts.size() >= 3) {
                    popupWindow.setPopupWindowHeight(DensityUtil.dip2px(mContext, 50) * 3);
                }
            }

            popupWindow.showAndHideInMiddle(popupAnchor, -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that accounts added or deleted on other screens show up; a
        // null result leaves the list, adapter and popup as they were.
        List<Account> newAccounts = AccountDBManager.getInstance(mContext)
                .getAccountList();
        if (newAccounts != null) {
            // After the first load, the existing list is cleared and refilled instead of replaced,
            // so references held elsewhere keep seeing current data. Clearing first also keeps a
            // single create-new entry rather than one per resume.
            if (accounts == null) {
                accounts = newAccounts;
            } else {
                accounts.clear();
                accounts.addAll(newAccounts);
            }
            Account createNewAccount = new Account();
            createNewAccount.setIsCreateNew(true);
            accounts.add(createNewAccount);
            // The adapter and its delete listener are built once; later resumes only hand it the
            // refilled list.
            if (accountAdapter == null) {
                accountAdapter = new AccountListAdapter(
                        mContext, accounts);
                accountAdapter
                        .setOnDeleteListener(new AccountListAdapter.OnDeleteListener() {
                            @Override
                            public final void onAccountDelete(final Account account) {
                                // Fast double taps on delete are ignored, so at most one confirm
                                // dialog opens per burst of taps.
                                if (!ClickUtil.isFastDoubleClick()) {
                                    showConfirmDialog(
                                            getResString("lib_AccountAdapter_dialog_alert1")
                                                    + ResourceHelper
                                                    .getAccountDisplayName(account)
                                                    + getResString("lib_AccountAdapter_dialog_alert2"),
                                            new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View paramView) {
                                                    Analytics.init();
                                                    Analytics.trackEvent(mContext, "deleteAccount", ResourceHelper.buildEmptyParams());

                                                    // Get current account.
                                                    Account currentAccount = mCorePlatform
                                                            .getCurrentAccount(mContext);

                                                    // Deleting the account that is logged in also logs
                                                    // it out quietly, so no session remains for an
                                                    // account that has been removed from the database.
                                                    if (currentAccount != null
                                                            && currentAccount.getUserId() == account
                                                            .getUserId()) {
                                                        CorePlatform.getInstance()
                                                                .logoutQuietly(
                                                                        mContext);
                                                    }

                                                    AccountDBManager
                                                            .getInstance(
                                                                    mContext)
                                                            .deleteAccount(
                                                                    account.getUserId());

                                                    accounts.remove(account);

                                                    accountAdapter
                                                            .notifyDataSetChanged();

                                                    // If the deleted account was the chosen one, the
                                                    // first remaining entry becomes chosen and its icon,
                                                    // name and time are drawn directly. Because the
                                                    // create-new entry is last, index 0 is a real
                                                    // account whenever any stored account remains.
                                                    if (SelectAccountFragment.this.currentAccount != null
                                                            && SelectAccountFragment.this.currentAccount
                                                            .getUserId() == account
                                                            .getUserId()) {
                                                        if (accounts
                                                                .size() > 0) {
                                                            SelectAccountFragment.this.currentAccount = accounts
                                                                    .get(0);
                                                            setPlatformIcon((short) accounts
                                                                    .get(0)
                                                                    .getPlatform());
                                                            ResourceHelper
                                                                    .bindAccountName(
                                                                            nameText,
                                                                            nicknameText,
                                                                            accounts.get(0));
                                                            ResourceHelper
                                                                    .bindLastLoginTime(
                                                                            lastLoginTimeText,
                                                                            accounts.get(0));
                                                        }
                                                    }

                                                    // Redraws the popup for the shorter list; the second
                                                    // call is made only if the popup is not showing
                                                    // after the first, so the user ends up seeing the
                                                    // updated list.
                                                    showAccountPopup();
                                                    if (!popupWindow
                                                            .isShowing()) {
                                                        showAccountPopup();
                                                    }

                                                    // 删除流程
                                                    if (accounts == null
                                                            || accounts.size() == 1) {
                                                        popupWindow.hidePopupWindow();
                                                        switchFragment(
                                                                AccountLoginFragment.class,
                                                                null);
                                                    }
                                                }
                                            });
                                }
                            }
                        });
                popupWindow.setAdapter(accountAdapter);
            } else {
                accountAdapter.setAccounts(accounts);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's width and height were worked out for the old orientation and row width, so
        // it is closed rather than left with the wrong size.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.hidePopupWindow();
        }
    }

    /**
     * Runs the token login off the main thread and passes a status code to onPostExecute: 1 means
     * logged in, 4 means real-name verification is needed, and 0 covers every other outcome. A
     * loading dialog can cancel the task.
     */
    private class LoginTask extends AsyncTask<Integer, Void, LoginResult<Account>> {
        private Dialog loadingDialog;

        private LoginTask() {
        }

        @Override
        protected final LoginResult<Account> doInBackground(Integer... params)  {
            LoginManager loginManager = LoginManager.getInstance();
            Context context = mContext;
            // Read on the background thread; the login click only starts the task when this is
            // non-null.
            Account account = currentAccount;
            LoginResult<Account> result = new LoginResult<>();
            // Status starts at 0, so an empty token, a failed fast login, a check code of 10004 or
            // any unlisted check code all end in the failure branch of onPostExecute.
            result.setStatus(0);
            ApiClient client = new ApiClient(context);
            if (!TextUtils.isEmpty(account.getToken())) {
                ApiResult<AccountCheckInfo> checkResult = client.checkToken(account);
                if (checkResult.getCode() == 0) {
                    ApiResult<Account> loginResult = client.fastLogin(account);
                    if (loginResult.getCode() == 0 && loginResult.getData() != null) {
                        if (loginResult.getData().isNewLogin()) {
                            CorePlatform.getInstance().notifyRegisterSucceeded(loginResult.getData().getPlatform());
                        }
                        AccountStore.getInstance().saveCurrentAccount(context, loginResult.getData());
                        result.setStatus(1);
                    }
                } else if (checkResult.getCode() == 10004) {
                    // Besides leaving the status at 0, this removes the account from the database,
                    // so it is gone from the list at the next onResume.
                    AccountDBManager.getInstance(context).deleteAccount(account.getUserId());
                } else if (checkResult.getCode() == 12004) {
                    // Real-name verification is required before login
                    loginManager.saveTempCredentials(context, account.getUserId(), account.getToken());
                    loginManager.saveLoginTempInfo(context, checkResult.getData());
                    result.setStatus(4);
                }
            }
            return result;
        }

        @Override
        protected final void onPostExecute(final LoginResult<Account> result) {
            super.onPostExecute(result);

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // The host activity must implement LoginManager.Validator, and the failure branches
            // also cast it to ActivityStartAccount; a host that does not do so fails here with a
            // ClassCastException.
            boolean autoLogin = ((LoginManager.Validator) getActivity()).isValid();
            switch (result.getStatus()) {
                case 1: {
                    handleLoginSession(ResourceHelper.KEY_TOKEN);
                    break;
                }

                case 4:
                    LoginManager.getInstance().startRealNameFull(mContext, true, 
                    		autoLogin, ResourceHelper.MODULE_LOGIN, false, 
                    		ResourceHelper.KEY_TOKEN, ResourceHelper.getPlatformKey(currentAccount));
                    break;

                // Reports the failure, then sends the user to a matching screen: a platform-0
                // account goes to password login if it has a phone and to email login otherwise,
                // -1 only shows a toast, 1, 2 and 13 start that third-party login again, and any
                // other value opens ThirdLoginFragment.
                default: {
                    LoginManager.getInstance().reportLoginFailure(mContext, 
                    		ResourceHelper.getPlatformKey(currentAccount), ResourceHelper.KEY_TOKEN, result);
                    if (currentAccount.getPlatform() == 0) {// 老虎账号
                        if (!StringUtil.isEmpty(currentAccount.getPhone())) {// 手机号登录
                            ActivityLogin.start(mContext, PasswordLoginFragment.class,
                                    currentAccount.getPlatform(),
                                    currentAccount.getPhone(),
                                    ((ActivityStartAccount)getActivity()).getStartMode());

                        } else { // 邮箱登录
                            ActivityLogin.start(mContext, EmailLoginFragment.class,
                                    currentAccount.getPlatform(),
                                    currentAccount.getUserName(),
                                    ((ActivityStartAccount)getActivity()).getStartMode());
                        }

                    } else if (currentAccount.getPlatform() == -1) {
                        ToastUtil.show(mContext, getResString("lib_login_failed"));
                    }else if (currentAccount.getPlatform() == 1) {
                        startLogin((short) 1);
                    }else if (currentAccount.getPlatform() == 2) {
                        startLogin((short) 2);
                    }else if (currentAccount.getPlatform() == 13) {
                        startLogin((short) 13);
                    } else { // 其它第三方登录平台
                        ActivityLogin.start(mContext, ThirdLoginFragment.class,
                                currentAccount.getPlatform(),
                                ((ActivityStartAccount)getActivity()).getStartMode());
                    }
                    break;
                }
            }
        }

        /**
         * The dialog's cancel button dismisses it and cancels the task with interruption; a
         * cancelled AsyncTask calls onCancelled instead of onPostExecute, so none of the status
         * routing runs.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.createDialog(mContext,
                        ResourceHelper.getAccountDisplayName(currentAccount) + getResString("lib_logining"),
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View paramView) {
                                loadingDialog.dismiss();
                                cancel(true);
                            }
                        });
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

    }
}
