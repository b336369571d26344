/*
 * Runs the phone-number login screen: a digit-only number field, a country-code picker shown in a
 * popup list, and a row of up to five alternative login entries built from enabledLoginTypes.
 * onInitData must run before onInitView, because it creates the popup and loads the country list
 * that the view wiring reads. Pressing next sends an analytics event, then checks the network and
 * the number format, then runs VerifyAccountTask. A registered account, or a null check result,
 * goes to PasswordLoginFragment; an unregistered one chains into SendCodeTask, which opens
 * AccountVerifyFragment. The typed account and its focus are carried across configuration changes
 * through savedAccount and savedAccountFocused.
 */
package com.evdavan.sdk.ui.login;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountCheckResult;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.db.AccountDBManager;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountLoginFragment extends ThirdPartyLoginFragment {

    private static final String TAG3 = AccountLoginFragment.class.getCanonicalName();

    /**
     * Created in onInitData and configured in onInitView. It is hidden on configuration change
     * because its width and height were computed for the old layout.
     */
    protected HiddenPopUp countryCodePopup;

    /**
     * Code text shown in selectCountryText. It stays null until a list item is picked or
     * initAreaCode fills in the default.
     */
    String countryCode;
    /**
     * Country id sent with the phone number to validation, to analytics and to both tasks. The
     * item-click handler compares it with the clicked item's id to decide whether to clear the
     * typed number.
     */
    String areaCode;

    /**
     * List from ComponentHub and may be null. Popup positions index straight into it, so the
     * adapter must be given this same list for clicks to match what is shown.
     */
    ArrayList<CountryCode> countryCodes;

    @ViewId(name = "lib_account", type = "id")
    EditText accountInput;
    @ViewId(name = "lib_next", type = "id")
    private Button nextButton;
    /**
     * 国家代码布局
     */
    @ViewId(name = "select_country_layout", type = "id")
    LinearLayout countryLayout;
    @ViewId(name = "lib_select_country_layout", type = "id")
    private LinearLayout selectCountryLayout;
    @ViewId(name = "lib_select_country_text", type = "id")
    private TextView selectCountryText;
    @ViewId(name = "lib_evdavan_phone_account_tips", type = "id")
    private TextView phoneAccountTips;
    @ViewId(name = "lib_other_login_method_guide", type = "id")
    private TextView otherLoginMethodGuide;
    @ViewId(name = "lib_popup_window_anchor", type = "id")
    View popupAnchor;
    @ViewId(name = "top_layout", type = "id")
    private LinearLayout topLayout;
    @ViewId(name = "show_sdk_version_area", type = "id")
    private View sdkVersionArea;

    private RelativeLayout otherLoginMethodGuideLayout;

    /**
     * Typed account kept across a configuration change. saveDataBeforeConfigurationChanged writes
     * it and restoreDataFromLastConfiguration reads it back.
     */
    private String savedAccount;

    private boolean savedAccountFocused;

    /**
     * Built on the first onInitView. Later runs only hand it the current list, so the popup keeps
     * a single adapter.
     */
    private CountryNameCodeAdapter countryAdapter;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Empty input is stored as an empty string, so the restore step's isEmpty check leaves the
        // rebuilt field untouched.
        if (!TextUtils.isEmpty(accountInput.getText().toString())) {
            savedAccount = accountInput.getText().toString();
        } else {
            savedAccount = "";
        }
        savedAccountFocused = accountInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedAccount)) {
            accountInput.setText(savedAccount);
        }
        // The field that had focus before the change gets it back after the view is rebuilt.
        if (savedAccountFocused) {
            accountInput.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(SMALL_FRAGMENT_DIALOG);
        loadLoginTypes();

        countryCodePopup = new HiddenPopUp(mContext);

        countryCodes = ComponentHub.getInstance().getCountryCodes(mContext);
    }

    @Override
    protected void onInitTitle(boolean isAutoLogin) {
        // The argument is ignored and true is always passed up.
        super.onInitTitle(true);
        hideSolideLine();
    }

    @Override
    protected View onInitView(View rootView) {
        setBackgroundNotTransparent();
        rootView = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_start_account", "layout"), null);

        otherLoginMethodGuideLayout = (RelativeLayout) rootView
                .findViewById(ResourceHelper.getViewId(mContext,
                        "lib_other_login_method_guide_layout"));

        LinearLayout mBottomView = (LinearLayout) rootView.findViewById(ResourceHelper.getViewId(mContext, "below_layout"));
        LinearLayout linearOtherLoginMethod = (LinearLayout) mActivity
                .getLayoutInflater().inflate(
                        getResId("lib_other_login_method_except_evdavan", "layout"), null);

        LinearLayout linear1 = (LinearLayout) linearOtherLoginMethod
                .findViewById(ResourceHelper.getViewId(mContext, "lib_linear1"));
        LinearLayout linear2 = (LinearLayout) linearOtherLoginMethod
                .findViewById(ResourceHelper.getViewId(mContext, "lib_linear2"));
        LinearLayout linear3 = (LinearLayout) linearOtherLoginMethod
                .findViewById(ResourceHelper.getViewId(mContext, "lib_linear3"));
        LinearLayout linear4 = (LinearLayout) linearOtherLoginMethod
                .findViewById(ResourceHelper.getViewId(mContext, "lib_linear4"));
        LinearLayout linear5 = (LinearLayout) linearOtherLoginMethod
                .findViewById(ResourceHelper.getViewId(mContext, "lib_linear5"));
        // Entries fill slots from linear1 onward in array order. For three types, indexes
        // length-3, length-2 and length-1 are 0, 1 and 2, placed in linear1 to linear3, and
        // linear4 and linear5 are left untouched. More than five types logs an error and shows
        // only the first five. With no types, the guide above the row is hidden instead.
        if (enabledLoginTypes != null && enabledLoginTypes.length > 0) {
            switch (enabledLoginTypes.length) {
                case 1:
                    addLoginMethodView(linear1, enabledLoginTypes[enabledLoginTypes.length - 1]);
                    break;
                case 2:
                    addLoginMethodView(linear1, enabledLoginTypes[enabledLoginTypes.length - 2]);
                    addLoginMethodView(linear2, enabledLoginTypes[enabledLoginTypes.length - 1]);
                    break;
                case 3:
                    addLoginMethodView(linear1, enabledLoginTypes[enabledLoginTypes.length - 3]);
                    addLoginMethodView(linear2, enabledLoginTypes[enabledLoginTypes.length - 2]);
                    addLoginMethodView(linear3, enabledLoginTypes[enabledLoginTypes.length - 1]);
                    break;
                case 4:
                    addLoginMethodView(linear1, enabledLoginTypes[enabledLoginTypes.length - 4]);
                    addLoginMethodView(linear2, enabledLoginTypes[enabledLoginTypes.length - 3]);
                    addLoginMethodView(linear3, enabledLoginTypes[enabledLoginTypes.length - 2]);
                    addLoginMethodView(linear4, enabledLoginTypes[enabledLoginTypes.length - 1]);
                    break;
                case 5:
                    addLoginMethodView(linear1, enabledLoginTypes[enabledLoginTypes.length - 5]);
                    addLoginMethodView(linear2, enabledLoginTypes[enabledLoginTypes.length - 4]);
                    addLoginMethodView(linear3, enabledLoginTypes[enabledLoginTypes.length - 3]);
                    addLoginMethodView(linear4, enabledLoginTypes[enabledLoginTypes.length - 2]);
                    addLoginMethodView(linear5, enabledLoginTypes[enabledLoginTypes.length - 1]);
                    break;
                default:
                    Log.e(TAG3, "initBottomView: order size is not right order.length = "
                            + enabledLoginTypes.length);
                    addLoginMethodView(linear1, enabledLoginTypes[0]);
                    addLoginMethodView(linear2, enabledLoginTypes[1]);
                    addLoginMethodView(linear3, enabledLoginTypes[2]);
                    addLoginMethodView(linear4, enabledLoginTypes[3]);
                    addLoginMethodView(linear5, enabledLoginTypes[4]);
                    break;
            }
        } else {
            otherLoginMethodGuideLayout.setVisibility(View.INVISIBLE);
        }
        // The inflated row is added to below_layout in every case, including when no slot was
        // filled.
        mBottomView.addView(linearOtherLoginMethod, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ViewInjector.inject(this, rootView);
        // Only digits can be typed, which fits the StringUtil.isValidPhone check done when next is
        // pressed.
        accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // topLayout is forced visible only when no alternative login type is offered.
        if (enabledLoginTypes == null || enabledLoginTypes.length == 0) {
            topLayout.setVisibility(View.VISIBLE);
        }
        setVersionClickListener(sdkVersionArea);
        // Called here so that a default code and id exist before any click handler reads areaCode.
        initAreaCode();

        countryCodePopup.setListView(getResId("lib_listview_select_country_code", "layout"));
        countryCodePopup.setBackground(getResId("lib_white_with_corner_background",
                "drawable"));

        countryCodePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int pos, long arg3) {
                if (countryCodes != null) {
                    // Picking the country that is already selected keeps the typed number. Picking
                    // a different one replaces both codes and clears the field.
                    if (!countryCodes.get(pos).getId().equals(
                            areaCode)) {
                        countryCode = countryCodes.get(pos).getCode();
                        areaCode = countryCodes.get(pos).getId();
                        accountInput.setText("");
                    }
                    // The display is refreshed and the list closed on every valid click, including
                    // a click on the unchanged country.
                    initAreaCode();
                    countryCodePopup.hidePopupWindow();
                    HashMap<String, String> params = ResourceHelper.buildUidParams(mContext);
                    params.put("areaCode", areaCode);
                    Analytics.getInstance().onEvent(mContext, "clickPhoneCodeButton", params);
                }
            }
        });
        countryCodePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Any dismissal brings the keyboard back, which pairs with hiddenInputKeyboard
                // when the list opens.
                showInputKeyboard();
            }
        });

        selectCountryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.getInstance().onEvent(mContext, "clickPhoneNumListButton", ResourceHelper.buildEmptyParams());
                hiddenInputKeyboard();
                if (countryCodes != null && countryCodes.size() > 0) {
                    // Popup width follows countryLayout's width as measured at click time.
                    countryCodePopup.setPopupWindowWidth(countryLayout.getWidth() + DensityUtil.dpToPx(mContext, 0));

                    // Height rule, traced: the base is 130 dp with a threshold of four items. In
                    // portrait with alternative logins it becomes 130 + 30 * 2 = 190 dp with a
                    // threshold of five. In portrait without them it becomes 130 + 30 = 160 dp
                    // with a threshold of four. Landscape keeps 130 dp and four.
                    int dp = 130;
                    int maxItemSizeToListAll = 4;
                    int deltaHeight = 30;
                    if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (enabledLoginTypes != null && enabledLoginTypes.length != 0) {
                            maxItemSizeToListAll = 5;
                            dp = dp + deltaHeight * 2;
                        } else {
                            dp = dp + deltaHeight;
                        }
                    }

                    // The height is fixed only when the list reaches the threshold; shorter lists
                    // keep the popup's own height.
                    if (countryCodes != null && countryCodes.size() >= maxItemSizeToListAll) {
                        countryCodePopup.setPopupWindowHeight(DensityUtil.dpToPx(mContext, dp));
                    }

                    countryCodePopup.showAndHideInMiddle(popupAnchor, -1);

                }
            }
        });
        // With zero or one country there is nothing to choose, so the selector is disabled.
        if (countryCodes != null && countryCodes.size() > 1) {
            selectCountryLayout.setEnabled(true);
        } else {
            selectCountryLayout.setEnabled(false);
        }
        if (countryAdapter == null) {
            countryAdapter = new CountryNameCodeAdapter(mContext, countryCodes);
            countryCodePopup.setAdapter(countryAdapter);
        } else {
            countryAdapter.setCountries(countryCodes);
        }

        // Runs after the bottom row is built, so the option fields set by addLoginMethodView are
        // already assigned.
        bindLoginButtons();
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number is trimmed before it is validated and sent, so surrounding spaces
                // never reach the server.
                String phone = accountInput.getText().toString().trim();

                // The analytics event fires before the network and format checks, so invalid
                // attempts are recorded too.
                HashMap<String, String> params = ResourceHelper.buildUidParams(mContext);
                params.put("areaCode", areaCode);
                params.put("cellphone", phone);
                Analytics.getInstance().onEvent(mContext, "clickPhoneLoginButton", params);

                // When checkNetwork returns false, this handler shows nothing itself and starts no
                // task.
                if (NetworkUtil.getInstance(mContext).checkNetwork()) {
                    if (!StringUtil.isValidPhone(areaCode, phone)) {
                        ToastUtil.show(mContext, getResString("BindPhoneFragment_2"));
                    } else {
                        // The area id and number are captured in the task at this point, so later
                        // edits to the field do not affect the running check.
                        new VerifyAccountTask(areaCode, phone).execute(0);
                    }
                }
            }
        });
        // Sent each time the view is built, including rebuilds after a configuration change.
        Analytics.getInstance().onEvent(mContext, "openLoginView", ResourceHelper.buildEmptyParams());
        return rootView;
    }

    @Override
    protected void onInitViewData() {
        // All labels come from string resources looked up by name, overriding any text in the
        // layout.
        accountInput.setHint(getResString("lib_input_phone"));
        nextButton.setText(getResString("lib_next"));
        selectCountryText.setText(getResString("lib_default_area_code"));
        otherLoginMethodGuide.setText(getResString("lib_other_login_method"));
        phoneAccountTips.setText(getResString("lib_evdavan_phone_account"));
    }

    /**
     * 按登录方式编号生成对应入口
     */
    private void addLoginMethodView(LinearLayout parentView, int loginType) {
        switch (loginType) {
            case -1:
                ssoLoginView = createOptionView(
                        parentView,
                        getResString("lib_visitor"),
                        getResDrawableId("lib_visitor_selector"));
                break;
            case 0:
                emailLoginButton = createOptionView(
                        parentView,
                        getResString("lib_evdavan_email"),
                        getResDrawableId("lib_evdavan_email_selector"));
                break;
            case 1:
                qqLoginButton = createOptionView(
                        parentView,
                        getResString("lib_tencent") + " ",
                        getResDrawableId("lib_qq_selector"));
                break;
            case 2:
                weiboLoginButton = createOptionView(
                        parentView,
                        getResString("lib_sina"),
                        getResDrawableId("lib_sina_selector"));
                break;
            case 3:
                tortatixLoginButton = createOptionView(
                        parentView,
                        getResString("lib_pwrd"),
                        getResDrawableId("lib_pwrd_selector"));
                break;
            case 13:
                wechatLoginButton = createOptionView(
                        parentView,
                        getResString("lib_weixin"),
                        getResDrawableId("lib_weixin_selector"));
                break;
            default:
                break;
        }
    }

    /**
     * The slot is cleared first, so it holds one option even if it is filled twice. The icon is
     * drawn left of an 11sp label with a 5 dp gap.
     */
    private TextView createOptionView(LinearLayout parentView, String text, int drawableId) {
        parentView.removeAllViews();
        parentView.setVisibility(View.VISIBLE);
        parentView.setGravity(Gravity.CENTER);

        TextView item = new TextView(mContext);
        item.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        item.setGravity(Gravity.CENTER);
        item.setTextColor(mContext.getResources().getColor(ResourceHelper.getColorId(mContext, "lib_text_black")));
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        item.setCompoundDrawablePadding(DensityUtil.dpToPx(mContext, 5));
        Drawable parentDrawable = mContext.getResources().getDrawable(
                drawableId);
        // Bounds must be set because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, draws with the drawable's current bounds. Here
        // they are 24 by 24 dp.
        parentDrawable.setBounds(0, 0, DensityUtil.dpToPx(mContext, 24), DensityUtil.dpToPx(mContext, 24));
        item.setCompoundDrawables(parentDrawable,
                null, null, null);
        item.setText(text);
        parentView.addView(item);
        return item;
    }

    @Override
    public void onBackPressed() {
        List<Account> accountList = AccountDBManager
                .getInstance(mContext).getAccountList();
        // With any saved account, back goes to SelectAccountFragment. A null or empty account list
        // falls through to the parent's behaviour.
        if (accountList == null || accountList.size() <= 0) {
            super.onBackPressed();
        } else {
            switchFragment(SelectAccountFragment.class, null);
        }
    }

    /**
     * Checks the number with the server behind a progress message. onSucceed branches on the
     * AccountCheckResult carried in ApiResult.
     */
    final class VerifyAccountTask extends BaseHttpTask {

        private String countryId;

        private String phoneNumber;

        public VerifyAccountTask(String countryId, String phoneNumber) {
            super(mContext, getResString("lib_verifying"));
            this.countryId = countryId;
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected void onSucceed(ApiResult apiResult) {
            AccountCheckResult result =
                    (AccountCheckResult) apiResult.getData();
            // Only an explicit not-registered answer starts sending a code. A null result is
            // treated like a registered one and opens password login with countryId and account.
            if (result != null && !result.isRegistered()) {
                new SendCodeTask(countryId, phoneNumber).execute(0);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("countryId", countryId);
                bundle.putString("account", phoneNumber);
                switchFragment(PasswordLoginFragment.class, bundle);
            }
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // Only the phone number is sent; countryId is kept so it can be passed to the next
            // screen or task.
            return new ApiClient(mContext).checkAccount(phoneNumber);
        }
    }

    /**
     * Requests a phone auth code of type 16, then opens the code-entry screen with the same
     * country id and number.
     */
    private final class SendCodeTask extends
            BaseHttpTask {

        private String phoneNumber;

        private String countryId;

        public SendCodeTask(String countryId, String phoneNumber) {
            super(mContext, getResString("lib_sending"));
            this.phoneNumber = phoneNumber;
            this.countryId = countryId;
        }

        @Override
        protected void onSucceed(ApiResult apiResult) {
            Bundle bundle = new Bundle();
            bundle.putString("countryId", countryId);
            bundle.putString("account", phoneNumber);
            bundle.putBoolean("isShowRealNameTips", true);
            // 验证码类型
            bundle.putString("dfgaAuthCodeType", "16");
            // The host activity must implement LoginManager.Validator or this cast throws
            // ClassCastException. The code type in the bundle and the 16 passed in doInBackground
            // carry the same value.
            ActivityAuthCode.start(mContext, AccountVerifyFragment.class, bundle, ((LoginManager.Validator) getActivity()).isValid());
        }

        @Override
        protected Object doInBackground(Object... params) {
            return new ApiClient(
                    mContext).sendPhoneAuthCode(countryId,
                    phoneNumber, 16);
        }
    }

    /**
     * Shows the chosen code. On first use it sets code "86" and id "1" together so the pair stays
     * consistent, then shows the code.
     */
    final void initAreaCode() {
        if (countryCode != null) {
            selectCountryText.setText(countryCode);
        } else {
            countryCode = "86";
            areaCode = "1";
            selectCountryText.setText(countryCode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hidden on any configuration change because the popup's size depends on mOrientation and
        // on the old countryLayout width.
        if (countryCodePopup != null && countryCodePopup.isShowing()) {
            countryCodePopup.hidePopupWindow();
        }
    }
}
