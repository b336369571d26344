/*
 * Shows a real-name identification screen in one of two modes, fixed in onInitData from whether
 * the account already has an identification. An authenticated account sees its name, ID and masked
 * contact as read-only text. Other accounts get a form for name, ID number and, when no login
 * phone or email exists, a contact field. The entry source taken from the arguments selects the
 * analytics event names used for begin, success and failure. On confirm, the form is validated and
 * trimmed values are copied into savedName, savedIdNumber and savedContact. After a confirm
 * dialog, a NetworkRequest pairs RealNameExecutor, which submits those fields, with
 * CommitCallback, which updates and stores the account on success.
 */
package com.evdavan.sdk.ui.bind;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.NetworkManager;
import com.evdavan.sdk.net.NetworkRequest;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.CountryCodeAdapter;
import com.evdavan.sdk.ui.setting.SettingFragment;
import com.evdavan.sdk.ui.view.EditTextWithClearButton;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;

public class RealNameFragment extends BaseFragment {

    @ViewId(name = "lib_real_name_tips", type = "id")
    private TextView tipsView;

    @ViewId(name = "lib_real_name_below_tips", type = "id")
    private TextView belowTipsView;

    @ViewId(name = "lib_real_name_name", type = "id")
    private TextView nameView;

    @ViewId(name = "lib_real_name_card_id", type = "id")
    private TextView cardIdView;

    @ViewId(name = "lib_real_name_phone", type = "id")
    private TextView phoneView;

    @ViewId(name = "lib_real_name_input_edit_text", type = "id")
    EditTextWithClearButton nameInput;

    @ViewId(name = "lib_ID_number_input_edit_text", type = "id")
    EditTextWithClearButton idNumberInput;

    @ViewId(name = "lib_real_name_confirmed_text_view", type = "id")
    private TextView realNameConfirmedView;

    @ViewId(name = "lib_ID_number_confirmed_text_view", type = "id")
    private TextView idConfirmedView;

    @ViewId(name = "contactShowTextViewLayout", type = "id")
    private View contactLayout;


    @ViewId(name = "lib_real_name_area_layout", type = "id")
    private View areaLayout;

    @ViewId(name = "lib_real_name_phone_layout", type = "id")
    private View phoneLayout;

    @ViewId(name = "lib_card_select_country_layout", type = "id")
    private LinearLayout countryLayout;

    @ViewId(name = "lib_card_select_country_text", type = "id")
    private TextView countryText;

    @ViewId(name = "contactShowTextView", type = "id")
    private TextView contactText;

    @ViewId(name = "lib_popup_window_anchor_area", type = "id")
    View anchorView;

    @ViewId(name = "lib_real_name_authenticate_confirm_button", type = "id")
    private Button confirmButton;

    @ViewId(name = "lib_contact_input_edit_text", type = "id")
    EditText contactInput;

    @ViewId(name = "lib_contact_textView", type = "id")
    private TextView contactTextView;

    /**
     * Popup that lists country codes; it is configured in onInitView, and its height is reset to 0
     * whenever it is dismissed.
     */
    protected HiddenPopUp popup;

    /**
     * Comes from ComponentHub and may be null, so every use checks it first.
     */
    ArrayList<CountryCode> countryList;

    private CountryCodeAdapter countryAdapter;

    /**
     * True only when the account has an identification; it picks the layout and makes
     * saveDataBeforeConfigurationChanged a no-op.
     */
    private boolean isAuthenticated;
    private boolean isOversea;
    private boolean hasContactInfo;
    /**
     * These stay null when the source matches none of the three known modules.
     */
    private String beginEventName;
    private String successEventName;
    private String failEventName;
    private String source;

    Account account;
    boolean usePhoneContact;
    /**
     * Set by a popup selection, or to the domestic defaults by updateCountrySelection on the first
     * view creation.
     */
    String countryCode;
    String areaCode;
    String countryName;

    // 存放尚未提交的信息
    String savedName;
    String savedIdNumber;
    String savedContact;
    boolean nameFocused;
    boolean idFocused;
    boolean contactFocused;

    boolean needIdCheck = false;

    private boolean pendingFlag = false;
    /**
     * Nothing in this class sets this to true, so getLoginPhone and getLoginEmail read from the
     * current account.
     */
    private boolean useLoginManager = false;

    @Override
    protected void onInitData() {
        super.onInitData();

        // With no current account, isAuthenticated and isOversea stay false and the form layout is
        // used.
        account = mCorePlatform.getCurrentAccount(mContext);
        if (account != null) {
            isOversea = account.isOversea();
            if (account.getIdentification() != null) {
                isAuthenticated = true;
                // 需要校验证件号
                needIdCheck = account.getIdentification().isNeedCheck();
            } else {
                isAuthenticated = false;
            }
        }
        if (getArguments() != null) {
            // A missing "source" argument defaults to the setting module, which also makes
            // CommitCallback return to SettingFragment on success.
            source = getArguments().getString("source", ResourceHelper.MODULE_SETTING);
        } else {
            source = ResourceHelper.MODULE_SETTING;
        }

        // 从不同入口进来的事件名不同
        if (source.equals(ResourceHelper.MODULE_PAY)) {
            beginEventName = "payRealNameBegin";
            successEventName = "payRealNameSuccess";
            failEventName = "payRealNameFail";
        } else if (source.equals(ResourceHelper.MODULE_SETTING)) {
            beginEventName = "usercenterRealNameBegin";
            successEventName = "usercenterRealNameSuccess";
            failEventName = "usercenterRealNameFail";
        } else if (source.equals(ResourceHelper.GAME_KEY)) {
            beginEventName = "gameRealNameBegin";
            successEventName = "gameRealNameSuccess";
            failEventName = "gameRealNameFail";
        }

        popup = new HiddenPopUp(mContext);

        countryList = ComponentHub.getInstance().getCountryCodes(mContext);
        hasContactInfo = !(StringUtil.isEmpty(getLoginPhone()) && StringUtil.isEmpty(getLoginEmail()));
        if (hasContactInfo) {
            // 默认使用手机号
            usePhoneContact = !StringUtil.isEmpty(getLoginPhone());
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // The authenticated layout has no editable fields, so there is nothing to keep.
        if (isAuthenticated) {
            return;
        }
        if (!TextUtils.isEmpty(nameInput.getText())) {
            savedName = nameInput.getText().toString();
        } else {
            savedName = "";
        }
        // Only one view can hold focus, so at most one of the three focus flags is true and
        // restore refocuses that view.
        nameFocused = nameInput.isFocused();

        if (!TextUtils.isEmpty(idNumberInput.getText())) {
            savedIdNumber = idNumberInput.getText().toString();
        } else {
            savedIdNumber = "";
        }
        idFocused = idNumberInput.isFocused();

        if (!TextUtils.isEmpty(contactInput.getText())) {
            savedContact = contactInput.getText().toString();
        } else {
            savedContact = "";
        }
        contactFocused = contactInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(savedName)) {
            nameInput.setText(savedName);
        }
        if (nameFocused) {
            nameInput.requestFocus();
        }
        if (!TextUtils.isEmpty(savedIdNumber)) {
            idNumberInput.setText(savedIdNumber);
        }
        if (idFocused) {
            idNumberInput.requestFocus();
        }

        if (!TextUtils.isEmpty(savedContact)) {
            contactInput.setText(savedContact);
        }
        if (contactFocused) {
            contactInput.requestFocus();
        }
    }

    @Override
    protected View onInitView(View view) {

        // 根据该用户是否已经身份认证, 分别使用不同的模版
        if (isAuthenticated) {
            // The layout is chosen from isAuthenticated, which onInitData computed before this
            // runs.
            view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_realname_authenticated", "layout"), null);
        } else {
            view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_realname_authenticate", "layout"), null);
        }
        ViewInjector.inject(this, view);

        if (isAuthenticated) {
            belowTipsView.setText(getResString("lib_real_name_below_tips"));
        } else {
            // 不同用户群需要展示不同的界面元素
            if (isOversea) {
                areaLayout.setVisibility(View.VISIBLE);
                idNumberInput.setHint(getResString("lib_ID_number_input_oversea"));
            } else {
                areaLayout.setVisibility(View.GONE);
                idNumberInput.setHint(getResString("lib_ID_number_input"));
            }
            // Without a login phone or email, the phone layout is shown so a contact can be typed;
            // submit then requires it.
            if (hasContactInfo) {
                contactLayout.setVisibility(View.VISIBLE);
            } else {
                contactLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
            }


            setTextFromResource(nameView, "lib_real_name_authenticate_real_name");
            setTextFromResource(tipsView, "lib_real_name_authenticate_direction_textview");
            setTextFromResource(cardIdView, "lib_real_name_authenticate_card_id");
            setTextFromResource(phoneView, "lib_real_name_authenticate_phone_number");

            if (confirmButton != null) {
                confirmButton.setText(getResString("lib_confirm"));
            }

            setHintFromResource(nameInput, "lib_real_name_input");
            setHintFromResource(idNumberInput, "lib_ID_number_input");
            setHintFromResource(contactInput, "lib_input_phone");
        }

        Analytics.getInstance();
        // The begin event is sent on each call of onInitView, not once per screen.
        Analytics.onEvent(mContext, beginEventName, ResourceHelper.buildUidParams(mContext));

        // 已认证则展示认证信息, 未认证则可输入实名认证信息
        if (isAuthenticated) {
            if (account.getIdentification() != null) {
                realNameConfirmedView.setText(getResString("lib_real_name_authenticate_real_name") + ": " +
                        account.getIdentification().getRealName());
                idConfirmedView.setText(getResString("lib_real_name_authenticate_card_id") + ": " +
                        account.getIdentification().getIdNumber());
                String contact = "";
                if (StringUtil.isEmpty(account.getPhone())) {
                    if (StringUtil.isEmpty(account.getEmail())) {
                        if (account.getIdentification() != null) {
                            contact = account.getIdentification().getContactInfo();
                        }
                    } else {
                        contact = account.getEmail();
                    }
                } else {
                    contact = account.getPhone();
                }
                if (StringUtil.isEmpty(contact)) {
                    contactTextView.setVisibility(View.GONE);
                } else {
                    String protectPhoneNumber;
                    // Anything that isPhoneNumber rejects is masked with the email rule.
                    if (StringUtil.isPhoneNumber(areaCode, contact)) {
                        protectPhoneNumber = StringUtil.maskPhone(contact);
                    } else {
                        protectPhoneNumber = StringUtil.maskEmail(contact);
                    }
                    contactTextView.setText(String.format(ResourceHelper.getString(mContext,
                            "lib_contact_is"), protectPhoneNumber));
                }
            } else {
                ToastUtil.show(mContext, getResString("lib_real_name_get_info_failed"));
            }
        } else {

            // On the first creation countryName is null, so this assigns the domestic defaults and
            // shows that name.
            updateCountrySelection();
            popup.setListView(getResId("lib_listview_select_country_code", "layout"));
            popup.setBackground(getResId("lib_white_with_corner_background", "drawable"));
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    if (countryList != null) {
                        // Choosing the entry whose area code is already selected leaves the fields
                        // unchanged, but the text is still refreshed, the popup is closed and the
                        // event is logged.
                        if (!countryList.get(position).getAreaCode().equals(areaCode)) {
                            countryCode = countryList.get(position).getCountryCode();
                            areaCode = countryList.get(position).getAreaCode();
                            countryName = countryList.get(position).getCountryName();
                        }
                        // 立即响应国籍的更新
                        updateCountrySelection();
                        popup.hidePopupWindow();

                        HashMap<String, String> params = ResourceHelper.buildUidParams(mContext);
                        params.put("areaCode", areaCode);
                        Analytics.getInstance();
                        Analytics.onEvent(mContext, "clickPhoneCodeButton", params);
                    }
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Resetting the height means that a later open only gets an explicit height
                    // when the list reaches the threshold below.
                    popup.setPopupWindowHeight(0);
                }
            });
            countryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance();
                    Analytics.onEvent(mContext, "clickPhoneNumListButton", ResourceHelper.buildUidParams(mContext));

                    hiddenInputKeyboard();

                    if (countryList != null && countryList.size() > 0) {
                        // dpToPx of 0 adds nothing, so the popup width equals the anchor width.
                        popup.setPopupWindowWidth(anchorView.getWidth() + DensityUtil.dpToPx(mContext, 0));
                        int itemViewHeightThreshold;
                        int popupWindowHeightInDp;
                        // Portrait gives a 190dp height from 5 items and landscape gives 170dp
                        // from 4. For example, landscape with 4 countries gets 170dp, while 3
                        // countries keep the height left by the last dismiss.
                        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            itemViewHeightThreshold = 5;
                            popupWindowHeightInDp = 190;
                        } else {
                            itemViewHeightThreshold = 4;
                            popupWindowHeightInDp = 170;
                        }
                        if (countryList != null && countryList.size() >= itemViewHeightThreshold) {
                            popup.setPopupWindowHeight(DensityUtil.dpToPx(mContext, popupWindowHeightInDp));
                        }
                        popup.showAndHideInMiddle(anchorView, -1);
                    }
                }
            });
            // With zero or one country there is nothing to choose, so the selector is disabled.
            if (countryList != null && countryList.size() > 1) {
                countryLayout.setEnabled(true);
            } else {
                countryLayout.setEnabled(false);
            }

            // The adapter is created once per fragment instance; later view creations only hand it
            // the current list.
            if (countryAdapter == null) {
                countryAdapter = new CountryCodeAdapter(mContext, countryList);
                popup.setAdapter(countryAdapter);
            } else {
                countryAdapter.setCountries(countryList);
            }
            if (hasContactInfo) {
                String hint;
                // The hint shows the masked login phone when usePhoneContact is set, otherwise the
                // masked login email.
                if (usePhoneContact) {
                    hint = String.format(getResString("lib_contact_phone_is"),
                            StringUtil.maskPhone(getLoginPhone()));
                } else {
                    hint = String.format(getResString("lib_contact_email_is"),
                            StringUtil.maskEmail(getLoginEmail()));
                }
                contactText.setText(hint);
            }
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance();
                    Analytics.onEvent(mContext, "clickRealNameButton", ResourceHelper.buildUidParams(mContext));

                    // Checks run in order name, ID, contact; the first failure shows its toast and
                    // the later checks are skipped.
                    boolean flag = true;
                    // Lengths are counted in chars after trimming: "  Li " trims to "Li" (2) and
                    // passes, while a single character or 16 characters fails.
                    String inputString = nameInput.getText().toString().trim();
                    // 真实姓名的做校验
                    if (StringUtil.isEmpty(inputString)) {
                        ToastUtil.show(mContext, getResString("lib_real_name_input_name_not_null"));
                        flag = false;
                    } else if (inputString.length() < 2 || inputString.length() > 15) {
                        // 真实姓名长度在2-15之间
                        ToastUtil.show(mContext, getResString("lib_real_name_input_name_error"));
                        flag = false;
                    }

                    // 证件编号的校验
                    if (flag) {
                        inputString = idNumberInput.getText().toString().trim();
                        if (StringUtil.isEmpty(inputString)) {
                            ToastUtil.show(mContext, getResString("lib_real_name_input_id_not_null"));
                            flag = false;
                        } else if (inputString.length() > 20) {
                            // Only empty input or more than 20 characters is rejected, so a
                            // one-character ID passes this step.
                            ToastUtil.show(mContext, getResString("lib_real_name_input_id_error"));
                            flag = false;
                        }
                    }

                    // 补充联系方式的校验
                    if (flag && !hasContactInfo) {
                        // The contact is checked only when the account has no login phone or
                        // email, and its trimmed length must be between 5 and 20.
                        inputString = contactInput.getText().toString().trim();
                        if (StringUtil.isEmpty(inputString)) {
                            ToastUtil.show(mContext, getResString("lib_real_name_input_phone_not_null"));
                            flag = false;
                        } else if (inputString.length() < 5 || inputString.length() > 20) {
                            // 手机号长度
                            ToastUtil.show(mContext, getResString("lib_real_name_input_phone_error"));
                            flag = false;
                        }
                    }

                    if (flag) {
                        // 校验成功, 实名信息保存起来
                        savedName = nameInput.getText().toString().trim();
                        savedIdNumber = idNumberInput.getText().toString().trim();
                        if (hasContactInfo) {
                            // With a login contact, savedContact holds the masked login phone or
                            // email, not typed input.
                            if (usePhoneContact) {
                                savedContact = StringUtil.maskPhone(getLoginPhone());
                            } else {
                                savedContact = StringUtil.maskEmail(getLoginEmail());
                            }
                        } else {
                            savedContact = contactInput.getText().toString().trim();
                        }

                        // 提交前确认
                        showConfirmDialog(getResString("lib_real_name_confirm_info"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The request is built only after the user accepts the dialog; the
                                // executor performs the call and CommitCallback handles the
                                // outcome.
                                NetworkRequest mRequest = new NetworkRequest.Builder()
                                        .setUrl(getResString("lib_real_name_committing_card_info"))
                                        .setListener(new CommitCallback(mContext, account))
                                        .setExecutor(new RealNameExecutor(mContext, account))
                                        .build();
                                NetworkManager.getInstance().execute(mContext, mRequest, true);
                            }
                        });
                    }
                }
            });
        }
        return view;
    }

    /**
     * 根据资源设置字段
     *
     * @param textView       被设置字段的控件
     * @param stringResource 资源名称
     */
    private void setTextFromResource(TextView textView, String stringResource) {
        if (textView != null) {
            textView.setText(getResString(stringResource));
        }
    }

    /**
     * Hint counterpart of setTextFromResource; a null view is skipped.
     */
    private void setHintFromResource(TextView textView, String stringResource) {
        if (textView != null) {
            textView.setHint(getResString(stringResource));
        }
    }

    @Override
    protected void onInitTitle(boolean show) {
        // The show argument is ignored and the title bar is always shown.
        super.onInitTitle(true);
        // 标题
        mTitleLayout.setTitle(getResString("lib_real_name"));
    }

    /**
     * 提交实名信息：the values the form saved just before the confirm dialog
     */
    private final class RealNameExecutor implements NetworkManager.NetworkAction {

        /**
         * As an inner class it reads savedName, savedIdNumber and savedContact from the fragment
         * when it executes, not when it is built.
         */
        private Account account;
        private Context context;

        private RealNameExecutor(Context context, Account account) {
            this.account = account;
            this.context = context;
        }

        @Override
        public ApiResult onExecuteEvdavanNetworkInterface() {
            return new ApiClient(context).submitRealName(String.valueOf(account.getUserId()), account.getToken(),
                    savedName, savedIdNumber, savedContact);
        }
    }

    /**
     * Each failure path (invalid token, failure, network error) runs the base handling first and
     * then sends failEventName.
     */
    private final class CommitCallback extends NetworkManager.EmptyListener {

        private Account account;
        private Context context;

        private CommitCallback(Context context, Account account) {
            this.account = account;
            this.context = context;
        }

        @Override
        public void onSuccess(ApiResult result) {
            super.onSuccess(result);
            Analytics.getInstance();
            Analytics.onEvent(context, successEventName, ResourceHelper.buildUidParams(context));
            ToastUtil.show(context, getResString("lib_real_name_commit_card_info_success"));

            // 解析出实名认证信息
            UserIdentification userIdentification = (UserIdentification) result.getData();
            // Sex is derived from the ID number only for accounts that are not oversea.
            if (!isOversea) {
                account.setSex(StringUtil.getSexFromIdNumber(savedIdNumber));
            }

            account.setIdentification(userIdentification);
            // The score string is parsed, raised by 30 and stored back as a string, e.g. "40"
            // becomes "70"; a non-numeric score makes Integer.valueOf throw.
            account.setSecureScore("" + (Integer.valueOf(account.getSecureScore()) + 30));  //实名认证 +30
            // The updated account is stored first, then change listeners are notified, then
            // LoginManager is told that identification is finished.
            AccountStore.getInstance().saveCurrentAccount(context, account);
            AccountStore.getInstance().notifyAccountChanged(account);

            LoginManager.getInstance().notifyIdentificationFinished();

            // 从设置里面进来的, 做了一次编辑操作, 需回到设置首页
            if (ResourceHelper.MODULE_SETTING.equals(source)) {
                switchFragment(SettingFragment.class, null, 2);
            } else {
                finishActivity();
            }

        }

        @Override
        public void onTokenInvalid(ApiResult result) {
            super.onTokenInvalid(result);
            Analytics.getInstance();
            Analytics.onEvent(context, failEventName, ResourceHelper.buildUidParams(context));
        }

        @Override
        public void onFail(ApiResult result) {
            super.onFail(result);
            Analytics.getInstance();
            Analytics.onEvent(context, failEventName, ResourceHelper.buildUidParams(context));
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
            Analytics.getInstance();
            Analytics.onEvent(context, failEventName, ResourceHelper.buildUidParams(context));
        }
    }

    void updateCountrySelection() {
        if (null != countryName) {
            countryText.setText(countryName);
            // Country code "86" gets the domestic ID hint; every other code gets the oversea hint.
            if ("86".equals(countryCode)) {
                idNumberInput.setHint(getResString("lib_ID_number_input"));
            } else {
                idNumberInput.setHint(getResString("lib_ID_number_input_oversea"));
            }
        } else {

            // Defaults used when no country has been chosen; this branch leaves the ID hint
            // unchanged.
            countryCode = "86";
            areaCode = "1";
            countryName = "中国大陆";
            countryText.setText(countryName);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's size was computed from the anchor and orientation when it opened, so it is
        // closed on a configuration change.
        if (popup != null && popup.isShowing()) {
            popup.hidePopupWindow();
        }
    }

    /**
     * 获取当前登录帐号对应的手机号
     */
    final String getLoginPhone() {
        // Reads the temporary login info only when useLoginManager is set; otherwise it reads the
        // current account's phone.
        if (useLoginManager) {
            return LoginManager.getInstance().loadTempLoginInfo(mContext).getPhone();
        }
        return CorePlatform.getInstance().getCurrentAccount(mContext).getPhone();
    }

    /**
     * Same source choice as getLoginPhone, but returns the email.
     */
    final String getLoginEmail() {
        if (useLoginManager) {
            return LoginManager.getInstance().loadTempLoginInfo(mContext).getEmail();
        }
        return CorePlatform.getInstance().getCurrentAccount(mContext).getEmail();
    }
}
