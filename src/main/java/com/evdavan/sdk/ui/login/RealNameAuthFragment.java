/*
 * Real-name verification screen where the user enters a name, an ID number and, when the temporary
 * login info holds no phone or email, a contact. onInitData reads the arguments and decides
 * hasContact, contactIsPhone and isOversea. onInitView inflates and injects the views and wires
 * the area-code popup through this package's listener classes; onInitViewData then sets visibility
 * and texts. The confirm button's listener validates input and, after a dialog, calls
 * commitRealName, whose CommitCallback updates the stored account and either re-verifies the login
 * or finishes the activity. Typed text and focus survive configuration changes through the saved
 * fields.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.evdavan.sdk.net.NetworkManager;
import com.evdavan.sdk.net.NetworkRequest;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;

/**
 * 对应实名认证书
 */
public class RealNameAuthFragment extends BaseFragment {

    @ViewId(name = "lib_real_name_tips", type = "id")
    private TextView tipsText;

    @ViewId(name = "lib_real_name_name", type = "id")
    private TextView nameText;

    @ViewId(name = "lib_real_name_card_id", type = "id")
    private TextView cardIdText;

    @ViewId(name = "lib_real_name_phone", type = "id")
    private TextView phoneText;

    @ViewId(name = "lib_real_name_input_edit_text", type = "id")
    EditText nameInput;

    @ViewId(name = "lib_ID_number_input_edit_text", type = "id")
    EditText idInput;

    @ViewId(name = "lib_contact_input_edit_text", type = "id")
    EditText contactInput;

    @ViewId(name = "contactShowTextView", type = "id")
    private TextView contactShowText;

    @ViewId(name = "contactShowTextViewLayout", type = "id")
    private View contactShowLayout;

    @ViewId(name = "lib_real_name_phone_layout", type = "id")
    private View phoneLayout;

    @ViewId(name = "lib_real_name_area_layout", type = "id")
    private View areaLayout;

    @ViewId(name = "lib_real_name_area", type = "id")
    private TextView areaText;

    @ViewId(name = "lib_card_select_country_layout", type = "id")
    private LinearLayout countryLayout;

    @ViewId(name = "lib_card_select_country_text", type = "id")
    private TextView countryText;

    @ViewId(name = "lib_popup_window_anchor_area", type = "id")
    View anchorView;

    @ViewId(name = "lib_real_name_authenticate_confirm_button", type = "id")
    private Button confirmButton;

    /**
     * True when the temporary login info has a phone or an email; a masked value is then shown,
     * and the contact input is not validated on confirm.
     */
    boolean hasContact;
    /**
     * Only meaningful when hasContact is true; the phone is preferred, so when both phone and
     * email exist this is true.
     */
    boolean contactIsPhone;
    /**
     * These three hold typed text across configuration changes and are also overwritten by the
     * confirm listener with trimmed values just before the dialog.
     */
    String savedName;
    String savedId;
    String savedContact;
    /**
     * At most one of these focus flags can be true, since only one field holds focus at a time.
     */
    private boolean nameFocused;
    private boolean idFocused;
    private boolean contactFocused;
    /**
     * Created in onInitData, so onInitView, which configures it, depends on onInitData having run
     * first.
     */
    protected HiddenPopUp popupWindow;
    /**
     * May be null; showCountryPopup and the item click listener check for that before using it.
     */
    ArrayList<CountryCode> countryList;
    private CountryCodeAdapter countryAdapter;
    boolean forceRealName; // 是否强制实名认证
    /**
     * When no country name is set yet, applyCountry fills in id "1" and code "86"; code "86"
     * selects the domestic ID hint.
     */
    String countryId;
    String countryCode;
    /**
     * Only matters when forceRealName is set: a successful commit then re-verifies the token
     * before the activity finishes.
     */
    private boolean isBeforeLogin;
    private String source;
    /**
     * Read from the KEY_LOGIN_WAY and KEY_LOGIN_PLATFORM arguments and only passed on to
     * verifyToken after a forced verification.
     */
    private String loginAccount;
    private String loginPassword;
    String countryName;
    private boolean isOversea; // 是否是国外用户

    @Override
    protected void onInitTitle(boolean isSip) {
        // The isSip argument is ignored; the base always receives true.
        super.onInitTitle(true);
        hideTitleLeftArrow();
        // The left arrow is hidden, so the close button is the title's only exit and goes through
        // onBackPressed.
        mTitleLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTitleLayout.setTitle(getResString("lib_real_name"));
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // Empty fields are stored as "" so that restore skips them and leaves the field as it is.
        if (!TextUtils.isEmpty(nameInput.getText())) {
            savedName = nameInput.getText().toString();
        } else {
            savedName = "";
        }
        nameFocused = nameInput.isFocused();

        if (!TextUtils.isEmpty(idInput.getText())) {
            savedId = idInput.getText().toString();
        } else {
            savedId = "";
        }
        idFocused = idInput.isFocused();

        if (!TextUtils.isEmpty(contactInput.getText())) {
            savedContact = contactInput.getText().toString();
        } else {
            savedContact = "";
        }
        contactFocused = contactInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        // Only non-empty values are written back, and at most one field can regain focus.
        if (!TextUtils.isEmpty(savedName)) {
            nameInput.setText(savedName);
        }
        if (nameFocused) {
            nameInput.requestFocus();
        }
        if (!TextUtils.isEmpty(savedId)) {
            idInput.setText(savedId);
        }
        if (idFocused) {
            idInput.requestFocus();
        }
        if (!TextUtils.isEmpty(savedContact)) {
            contactInput.setText(savedContact);
        }
        if (contactFocused) {
            contactInput.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(true);
        // Without arguments every flag stays false and every string null, which gives the
        // non-forced path with no country preset.
        if (getArguments() != null) {
            source = getArguments().getString("source");
            loginAccount = getArguments().getString(ResourceHelper.KEY_LOGIN_WAY);
            loginPassword = getArguments().getString(ResourceHelper.KEY_LOGIN_PLATFORM);
            isBeforeLogin = getArguments().getBoolean("EXTRA_IS_BEFORE_LOGIN");
            forceRealName = getArguments().getBoolean("extra_wether_force_realname");
            countryId = getArguments().getString("countryId");
            isOversea = getArguments().getBoolean("realName_country_type");
        }
        popupWindow = new HiddenPopUp(mContext);
        countryList = ComponentHub.getInstance().getCountryList(mContext);
        // getPhone and getEmail each reload the temporary login info on every call.
        hasContact = !StringUtil.isEmpty(getPhone()) || !StringUtil.isEmpty(getEmail());
        if (hasContact) {
            contactIsPhone = StringUtil.isEmpty(getPhone()) ? false : true;
        }
        // Any isOversea argument is overwritten in forced mode by the temporary login info;
        // otherwise it is replaced by the current account's value when an account exists, and it
        // only survives when there is none.
        if (forceRealName) {
            isOversea = LoginManager.getInstance().loadTempLoginInfo(mContext).isOversea();
        } else {
            Account account = CorePlatform.getInstance().getCurrentAccount(mContext);
            if (account != null) {
                isOversea = account.isOversea();
            }
        }
    }

    @Override
    protected View onInitView(View root) {
        // 获取资源id
        int resId = ResourceHelper.getLayoutId(mContext, "lib_fragment_realname_authenticate");

        // 读取资源文件并初始化View
        final View view = LayoutInflater.from(mContext).inflate(resId, null);

        // 注入控件
        ViewInjector.inject(this, view);

        // Has to run after injection because it writes to countryText and idInput; if no country
        // name is set yet, it fills in the default country.
        applyCountry();
        // 区号选择后处理
        popupWindow.setListView(getResId("lib_listview_select_country_code", "layout"));
        popupWindow.setBackground(getResId("lib_white_with_corner_background", "drawable"));
        popupWindow.setOnItemClickListener(new CountryItemClickListener(this));
        popupWindow.setOnDismissListener(new CountryPopupDismissListener(this));
        countryLayout.setOnClickListener(new PhoneListClickListener(this));
        // A list of 0 or 1 countries leaves nothing to choose, so the row is disabled.
        if (countryList == null || countryList.size() <= 1) {
            countryLayout.setEnabled(false);
        } else {
            countryLayout.setEnabled(true);
        }
        // If onInitView runs again, the existing adapter is given the current list instead of a
        // new adapter being created.
        if (countryAdapter == null) {
            countryAdapter = new CountryCodeAdapter(mContext, countryList);
            popupWindow.setAdapter(countryAdapter);
        } else {
            countryAdapter.setCountries(countryList);
        }
        // The resource strings are format patterns that receive the masked phone or the masked
        // email.
        if (hasContact) {
            String contactShowTextString;
            if (contactIsPhone) {
                contactShowTextString = String.format(getResString("lib_contact_phone_is"),
                        StringUtil.maskPhone(getPhone()));
            } else {
                contactShowTextString = String.format(getResString("lib_contact_email_is"),
                        StringUtil.maskEmail(getEmail()));
            }
            contactShowText.setText(contactShowTextString);
        }

        // track event
        if (ResourceHelper.MODULE_LOGIN.equals(source)) {
            // The start event is logged only when the screen was opened from the login module.
            Analytics.getInstance().trackEvent(mContext, "loginRealNameBegin",
                    ResourceHelper.buildEmptyParams());
        }

        confirmButton.setOnClickListener(new RealNameConfirmListener(this));
        return view;
    }

    @Override
    protected void onInitViewData() {
        // Overseas users see the area row and the oversea ID hint; a later country pick can change
        // that hint again through applyCountry.
        if (isOversea) {
            areaLayout.setVisibility(View.VISIBLE);
            idInput.setHint(getResString("lib_ID_number_input_oversea"));
        } else {
            areaLayout.setVisibility(View.GONE);
            idInput.setHint(getResString("lib_ID_number_input"));
        }
        // With no stored contact, the phone input row is shown so that one can be typed in, and
        // validateInput then checks it.
        if (hasContact) {
            contactShowLayout.setVisibility(View.VISIBLE);
        } else {
            contactShowLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
        }
        tipsText.setText(getResString("lib_real_name_authenticate_direction_textview"));
        nameText.setText(getResString("lib_real_name_authenticate_real_name"));
        cardIdText.setText(getResString("lib_real_name_authenticate_card_id"));
        phoneText.setText(getResString("lib_real_name_authenticate_phone_number"));
        confirmButton.setText(getResString("lib_confirm"));
        areaText.setText(getResString("lib_real_name_authenticate_area"));
        nameInput.setHint(getResString("lib_real_name_input"));
        contactInput.setHint(getResString("lib_input_phone"));
    }

    @Override
    protected void goBack() {
        Bundle args = new Bundle();
        // Forced verification warns with the auth tips type and a fixed message; otherwise
        // LoginManager supplies the text for the complete-info type.
        short type = forceRealName ? TipsWarnFragment.TYPE_AUTH : TipsWarnFragment.TYPE_COMPLETE_INFO;
        args.putShort(TipsWarnFragment.EXTRA_TYPE_OF_TIPS, type);
        String content = forceRealName ? getResString("lib_enforce_realname_tips_before_login") : LoginManager
                .getInstance().getTips(mContext);
        args.putString(TipsWarnFragment.EXTRA_CONTENT_OF_TIPS, content);
        args.putBoolean("EXTRA_IS_BEFORE_LOGIN", isBeforeLogin);
        switchFragment(TipsWarnFragment.class, args);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 关闭显示的手机列表
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.hidePopupWindow();
        }
    }

    /**
     * Each accessor loads the temporary login info again on every call, so the values are never
     * cached here.
     */
    final String getPhone() {
        return LoginManager.getInstance().loadTempLoginInfo(mContext).getPhone();
    }

    final String getEmail() {
        return LoginManager.getInstance().loadTempLoginInfo(mContext).getEmail();
    }

    /**
     * 构造Listener
     *
     */
    private final class CommitCallback extends NetworkManager.EmptyListener {

        /**
         * Through ConfirmDialogListener these receive the user id and the token, and not a login
         * name and password; they are used again for verifyToken.
         */
        private String account;
        private String password;
        private Context context;

        public CommitCallback(String account, String password, Context context) {
            this.account = account;
            this.password = password;
            this.context = context;
        }

        /**
         * On success it shows a toast, stores the returned identification on the current account
         * and notifies listeners, then ends the activity either directly or after verifyToken.
         */
        @Override
        public final void onSuccess(ApiResult result) {
            super.onSuccess(result);
            // track event
            if (ResourceHelper.MODULE_LOGIN.equals(source)) {
                Analytics.getInstance().trackEvent(context, "loginRealNameSuccess",
                        ResourceHelper.buildEmptyParams());
            }
            ToastUtil.showToast(context,
                    getResString("lib_real_name_commit_card_info_success"));
            // The result data is cast to UserIdentification; with no current account nothing is
            // stored and no change is notified.
            UserIdentification info = (UserIdentification) result.getData();
            Account cAccount = mCorePlatform.getCurrentAccount(context);
            if (cAccount != null) {
                cAccount.setIdentification(info);
                AccountStore.getInstance().saveCurrentAccount(context, cAccount);
                // notify account changed callback
                AccountStore.getInstance().notifyAccountChanged(cAccount);
                LoginManager.getInstance().notifyIdentificationFinished();
            }

            // 强制认证需要重登
            if (forceRealName) {
                // The host activity must implement LoginManager.Validator or this cast throws; its
                // answer is read before clearTempInfo runs.
                boolean isValidate = ((LoginManager.Validator) getActivity()).isValid();
                LoginManager.getInstance().clearTempInfo(context);
				if (isBeforeLogin) {
	                // Finishing waits for verifyToken's callback, which reuses the user id and
	                // token together with the stored login-way and login-platform arguments.
	                LoginManager.getInstance().verifyToken(context,
	                        account, password, new LoginManager.ResultCallback() {
	                            @Override
	                            public void onResult() {
	                                finishActivity();
	                            }
	                        }, isValidate, loginAccount, loginPassword, true);
				} else {
					finishActivity();
				}
            } else {// 非强制认证
                finishActivity();
            }
        }

        /**
         * Token-invalid, failure and network-error outcomes all log the same fail event when the
         * screen came from login; otherwise only the base handling runs.
         */
        @Override
        public final void onTokenInvalid(ApiResult result) {
            super.onTokenInvalid(result);
            // track event
            if (ResourceHelper.MODULE_LOGIN.equals(source)) {
                Analytics.getInstance().trackEvent(context, "loginRealNameFail",
                        ResourceHelper.buildEmptyParams());
            }
        }

        @Override
        public final void onFail(ApiResult result) {
            super.onFail(result);
            // track event
            if (ResourceHelper.MODULE_LOGIN.equals(source)) {
                Analytics.getInstance().trackEvent(context, "loginRealNameFail",
                        ResourceHelper.buildEmptyParams());
            }
        }

        @Override
        public final void onNetworkError() {
            super.onNetworkError();
            // track event
            if (ResourceHelper.MODULE_LOGIN.equals(source)) {
                Analytics.getInstance().trackEvent(context, "loginRealNameFail",
                        ResourceHelper.buildEmptyParams());
            }
        }
    }

    /**
     * Width follows the anchor. The height is capped only when the list has at least maxCount
     * rows: with 6 countries in portrait, 6 ≥ 5 gives 190dp, while 3 countries leave the height
     * the dismiss listener last reset to 0.
     */
    final void showCountryPopup() {
        if (countryList != null && countryList.size() > 0) {
            // 弹出层宽度适应锚点宽度
            popupWindow.setPopupWindowWidth(anchorView.getWidth()
                    + DensityUtil.dpToPx(mContext, 0));

            // 检验弹出窗口下拉列表的高度是否超过最大
            int maxCount = 0;
            int maxHeight = 0;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                maxCount = 5;
                maxHeight = 190;
            } else {
                maxCount = 4;
                maxHeight = 170;
            }
            if (countryList != null && countryList.size() >= maxCount) {
                popupWindow.setPopupWindowHeight(DensityUtil.dpToPx(mContext, maxHeight));
            }

            // 显示弹出窗口
            popupWindow.showAndHideInMiddle(anchorView, -1);
        }
    }

    /**
     * Checks the name, then the ID, then the contact (only when needCheckInput is true) after
     * trimming, and toasts only the first problem. For example, a 1- or 16-character name fails,
     * an ID over 20 characters fails, and a contact must be 5 to 20 characters.
     */
    final boolean validateInput(boolean needCheckInput) {
        String name = RealNameAuthFragment.this.nameInput.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(mContext,
                    getResString("lib_real_name_input_name_not_null"));
        } else if (name.length() < 2 || name.length() > 15) {
            ToastUtil.showToast(mContext,
                    getResString("lib_real_name_input_name_error"));
        } else {
            String id = RealNameAuthFragment.this.idInput.getText().toString().trim();
            if (StringUtil.isEmpty(id)) {
                ToastUtil.showToast(mContext,
                        getResString("lib_real_name_input_id_not_null"));
            } else if (id.length() > 20) {
                ToastUtil.showToast(mContext,
                        getResString("lib_real_name_input_id_error"));
            } else {
                if (needCheckInput) {
                    String contactString = contactInput.getText().toString().trim();
                    if (StringUtil.isEmpty(contactString)) {
                        ToastUtil.showToast(mContext,
                                getResString("lib_real_name_input_phone_not_null"));
                        return false;
                    } else if (contactString.length() < 5 || contactString.length() > 20) {
                        ToastUtil.showToast(mContext,
                                getResString("lib_real_name_input_phone_error"));
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The URL comes from a string resource; RealNameCommitTask runs the request with the account
     * and password, and CommitCallback receives the outcome.
     */
    final void commitRealName(Context context, String account, String password) {
        NetworkRequest request = new NetworkRequest.Builder()
                .setUrl(getResString("lib_real_name_committing_card_info"))
                .setListener(new CommitCallback(account, password, context))
                .setExecutor(new RealNameCommitTask(this, context, account, password))
                .build();
        NetworkManager.getInstance().execute(context, request, true);
    }

    /**
     * With a name set, the ID hint follows the code, where "86" gets the domestic hint and any
     * other code the oversea one. Without a name, it fills in code 86, id 1 and the mainland name
     * but leaves the hint unchanged.
     */
    final void applyCountry() {
        if (countryName != null) {
            countryText.setText(countryName);
            if ("86".equals(countryCode)) {
                idInput.setHint(getResString("lib_ID_number_input"));
            } else {
                idInput.setHint(getResString("lib_ID_number_input_oversea"));
            }
        } else {
            countryCode = "86";
            countryId = "1";
            countryName = "中国大陆";
            countryText.setText(countryName);
        }
    }
}
