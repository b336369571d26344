/*
 * Collects a phone number and country code and checks the number locally. It then asks the server
 * whether the number is free and requests a code before handing over to BindAuthFragment.
 * onInitData reads arguments and loads the country list; onInitView wires the confirm button, the
 * skip button and a country popup backed by CountryNameCodeAdapter. countryId and countryCode are
 * shared by the popup, the validation and SendPhoneCodeTask, so a country change clears the typed
 * number. bindPhoneType 3 shows a skip button, sends codes with LoginManager temporary credentials
 * and turns Back into an exit-account warning.
 */
package com.evdavan.sdk.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.ui.login.CountryNameCodeAdapter;
import com.evdavan.sdk.ui.login.TipsWarnFragment;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;

public class BindPhoneFragment extends BaseFragment {

    @ViewId(name = "select_country_layout", type = "id")
    LinearLayout countrySelectLayout;
    @ViewId(name = "lib_select_country_layout", type = "id")
    private LinearLayout countryPickerLayout;
    @ViewId(name = "lib_select_country_text", type = "id")
    private TextView countryText;
    @ViewId(name = "lib_bind_account", type = "id")
    EditText phoneInput;
    @ViewId(name = "lib_popup_window_anchor", type = "id")
    View popupAnchor;
    @ViewId(name = "lib_confirm", type = "id")
    private Button confirmButton;
    @ViewId(name = "lib_skip", type = "id")
    private TextView skipButton;

    /**
     * Replaced in onInitData by ComponentHub's list, which may be null; the popup and picker
     * listeners check for that before indexing or sizing.
     */
    ArrayList<CountryCode> countryCodes = new ArrayList();
    private CountryNameCodeAdapter countryAdapter;
    /**
     * Created in onInitData, so onInitData must run before onInitView configures it.
     */
    protected HiddenPopUp countryPopup;

    /**
     * Holds the trimmed number at confirm time, and the raw input text across configuration
     * changes.
     */
    private String phone;
    String countryId;
    String countryCode;
    /**
     * Passed unchanged to BindAuthFragment as dfgaAuthCodeType.
     */
    private String authCodeType;
    /**
     * Sent as the source parameter of the openSetPhoneView analytics event.
     */
    private String source;
    private short bindPhoneType;
    private boolean verifyPhoneState;
    /**
     * Saved before a configuration change so the input regains focus afterwards.
     */
    private boolean phoneFocused;

    @Override
    protected void onInitData() {
        countryPopup = new HiddenPopUp(mContext);
        if (getArguments() != null) {
            authCodeType = getArguments().getString("dfgaAuthCodeType");
            source = getArguments().getString("source");
            countryCode = getArguments().getString("countryCode");
            countryId = getArguments().getString("countryId");
            bindPhoneType = getArguments().getShort("extra_bind_phone_type");
            verifyPhoneState = getArguments().getBoolean("is_verify_phone_state", false);
        }
        // A null or single-entry list leaves the picker disabled further down.
        countryCodes = ComponentHub.getInstance().getCountryCodes(mContext);
    }

    @Override
    protected View onInitView(View view) {
        // The host activity must implement LoginManager.Validator; when it reports invalid, the
        // background is made opaque.
        if (!((LoginManager.Validator) getActivity()).isValid()) {
            setBackgroundNotTransparent();
        }
        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_bind", "layout"), null);
        ViewInjector.inject(this, rootView);

        phoneInput.setHint(getResString("lib_input_phone"));
        confirmButton.setText(getResString("lib_next"));
        // Only type 3 reveals the skip button.
        if (bindPhoneType == 3) {
            skipButton.setVisibility(View.VISIBLE);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.getInstance().onEvent(mContext, "clickSetPhoneButton",
                        ResourceHelper.buildUidParams(mContext));
                // An empty number, or one invalid for the selected countryId, shows its own toast
                // and stops. Without a network, nothing is sent and no message is shown here.
                boolean isValid = true;
                phone = phoneInput.getText().toString().trim();
                if (StringUtil.isEmpty(phone)) {
                    isValid = false;
                    ToastUtil.show(mContext, getResString("BindPhoneFragment_1"));
                } else if (!StringUtil.isPhoneNumber(countryId, phone)) {
                    isValid = false;
                    ToastUtil.show(mContext, getResString("BindPhoneFragment_2"));
                }
                if (isValid) {
                    NetworkUtil networkUtil = NetworkUtil.getInstance(mContext);
                    if (networkUtil.isNetworkAvailable()) {
                        // The task gets the number as a parameter, so later edits to the input do
                        // not change what it sends.
                        new SendPhoneCodeTask(mContext, phone).execute();
                    }
                }
            }
        });
        HashMap<String, String> params = ResourceHelper.buildUidParams(mContext);
        params.put("source", source);
        Analytics.getInstance().onEvent(mContext, "openSetPhoneView", params);

        // Digits only, so no plus sign or country prefix can be typed; the country code is chosen
        // through the picker.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (bindPhoneType == 3) {
            skipButton.setVisibility(View.VISIBLE);
        }
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.getInstance().onEvent(mContext, "clickSetPhoneJumpButton",
                        ResourceHelper.buildUidParams(mContext));

                // Skipping completes the login without a phone, the same way BindAuthFragment ends
                // a type 3 bind for platforms 1, 2, 3 and 13.
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.reportLoginSuccess(mContext, ResourceHelper.KEY_USER);
                if (((LoginManager.Validator) getActivity()).isValid()) {
                    loginManager.onLoginSuccess(mContext);
                } else {
                    loginManager.refreshAccount(mContext);
                    finishActivity();
                }
            }
        });
        // Sets the default country before any validation or popup use when no countryCode argument
        // arrived.
        this.showDefaultCountry();

        countryPopup.setListView(getResId("lib_listview_select_country_code", "layout"));
        countryPopup.setBackground(getResId("lib_white_with_corner_background", "drawable"));
        countryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (countryCodes != null) {
                    // Picking the country already shown keeps the typed number. A different one
                    // updates both code and id and clears the input, since validation uses
                    // countryId.
                    if (!countryCodes.get(position).getCountryId().equals(countryId)) {
                        countryCode = countryCodes.get(position).getCountryCode();
                        countryId = countryCodes.get(position).getCountryId();
                        phoneInput.setText("");
                    }
                    showDefaultCountry();
                    countryPopup.hidePopupWindow();
                }
            }
        });
        countryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The height returns to 0 after each dismissal; the picker sets it again on the
                // next open when there are at least four countries.
                countryPopup.setPopupWindowHeight(0);
            }
        });
        countryPickerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hiddenInputKeyboard();
                // With four or more countries the popup height is four times the pixel size of
                // 50dp, for instance 600px if 50dp converts to 150px. Its width follows the
                // country selection row.
                if (countryCodes != null && countryCodes.size() > 0) {
                    countryPopup.setPopupWindowWidth(countrySelectLayout.getWidth()
                            + DensityUtil.dip2px(mContext, 0));
                    if (countryCodes != null && countryCodes.size() >= 4) {
                        countryPopup.setPopupWindowHeight(DensityUtil.dip2px(mContext, 50) * 4);
                    }
                    countryPopup.showAndHideInMiddle(popupAnchor, -1);
                }
            }
        });

        // A single country leaves nothing to pick, so the picker is enabled only for two or more.
        if (countryCodes != null && countryCodes.size() > 1) {
            countryPickerLayout.setEnabled(true);
        } else {
            countryPickerLayout.setEnabled(false);
        }

        // The adapter survives repeated onInitView calls and is refreshed with the current list
        // instead of being rebuilt.
        if (countryAdapter == null) {
            countryAdapter = new CountryNameCodeAdapter(mContext, countryCodes);
            countryPopup.setAdapter(countryAdapter);
        } else {
            countryAdapter.setCountries(countryCodes);
        }
        return rootView;
    }

    @Override
    protected void onInitTitle(boolean fullScreenable) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // An empty input is stored as "", so restoreDataFromLastConfiguration leaves the field
        // untouched.
        if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
            phone = phoneInput.getText().toString();
        } else {
            phone = "";
        }
        phoneFocused = phoneInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(phone))
            phoneInput.setText(phone);
        if (phoneFocused) {
            phoneInput.requestFocus();
        }
    }

    /**
     * Runs the availability check and the code request as a BaseHttpTask, handing it the
     * BindPhoneFragment_3 string.
     */
    final class SendPhoneCodeTask extends BaseHttpTask {
        private String phone;

        public SendPhoneCodeTask(Context context, String phone) {
            super(context, BindPhoneFragment.this.getResString("BindPhoneFragment_3"));
            this.phone = phone;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(BindPhoneFragment.this.mContext);
            ApiResult result = apiClient.checkAccountAvailable(phone);
            // A send happens only when checkAccountAvailable returns code 0; otherwise the check
            // result itself is returned. Verification takes precedence over bindPhoneType, and
            // binds pass 12 where BindAuthFragment's resend passes 13.
            if (result.getCode() == 0) {
                if (verifyPhoneState) {
                    result = apiClient.sendVerifyPhoneAuthCode(
                            BindPhoneFragment.this.mCorePlatform.getCurrentAccount(BindPhoneFragment.this.mContext),
                            countryId, phone);
                } else {
                    if (bindPhoneType == 3) {
                        LoginManager loginManager = LoginManager.getInstance();
                        LoginManager.LoginTempInfo tempInfo = LoginManager
                                .getTempCredentials(BindPhoneFragment.this.mContext);
                        result = apiClient.sendBindPhoneAuthCodeWithTempInfo(tempInfo.getUserId(), tempInfo.getToken(),
                                countryId, phone, 12);
                    } else {
                        result = apiClient.sendBindPhoneAuthCode(
                                BindPhoneFragment.this.mCorePlatform.getCurrentAccount(BindPhoneFragment.this.mContext),
                                countryId, phone, 12);
                    }
                }
            }
            return result;
        }

        @Override
        protected final void onSucceed(ApiResult<?> result) {
            // countryId, extra_bind_phone_type and is_verify_phone_state are the keys
            // BindAuthFragment.onInitData reads, so the next screen keeps the same mode and
            // country.
            Bundle bundle = new Bundle();
            bundle.putString("account", phone);
            bundle.putString("countryId", countryId);
            bundle.putShort("extra_bind_phone_type", bindPhoneType);
            bundle.putBoolean("is_verify_phone_state", verifyPhoneState);
            bundle.putString("dfgaAuthCodeType", authCodeType);
            bundle.putInt("auth_code_type", 7);
            switchFragment(BindAuthFragment.class, bundle);
        }
    }

    /**
     * Falls back to code "86" with id "1" when no countryCode argument arrived, so validation
     * always has a countryId to check against.
     */
    final void showDefaultCountry() {
        if (countryCode != null) {
            countryText.setText(countryCode);
        } else {
            countryCode = "86";
            countryId = "1";
            countryText.setText(countryCode);
        }
    }

    @Override
    protected void goBack() {
        // During a type 3 bind, Back opens TipsWarnFragment with the exit-account warning instead
        // of leaving the screen.
        if (bindPhoneType == 3) {
            Bundle bundle = new Bundle();
            bundle.putShort(TipsWarnFragment.EXTRA_TYPE_OF_TIPS, TipsWarnFragment.TYPE_EXIT_ACCOUNT);
            bundle.putString(TipsWarnFragment.EXTRA_CONTENT_OF_TIPS,
                    getResString("lib_bind_phone_tips_before_login"));
            switchFragment(TipsWarnFragment.class, bundle);

        } else {
            super.goBack();
        }
    }

}
