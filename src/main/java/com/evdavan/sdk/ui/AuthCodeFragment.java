/*
 * Shows a verification-code screen for an account passed in the fragment arguments, which may be a
 * phone number or an email address. It sends and resends codes, checks the code the user types,
 * and logs analytics events at each step. Subclasses supply the requests (requestVoiceAuthCode,
 * requestVerifyCode, and optionally requestAuthCode), the type label from getAuthCodeType, and the
 * action taken on success. onInitData reads the arguments, and onInitView binds the views, wires
 * the listeners and starts a 60-second countdown that locks the resend and voice buttons; a
 * complete input runs VerifyCodeTask. The fields counting and wasResendEnabled let a view rebuilt
 * after a configuration change restore the resend button's state.
 */
package com.evdavan.sdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.annotation.ContentView;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.view.VerifyCodeView;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

@ContentView
public abstract class AuthCodeFragment extends BaseFragment {
    /**
     * The annotated view fields are filled by ViewInjector.inject from the inflated layout using
     * these resource names, so they stay null until onInitView has run inject.
     */
    @ViewId(name = "lib_auth_code_tips", type = "id")
    private TextView authCodeTipsView;
    @ViewId(name = "lib_send_phone_tips", type = "id")
    private TextView sendPhoneTipsView;
    @ViewId(name = "lib_again_send", type = "id")
    Button resendButton;
    @ViewId(name = "lib_auth_code_view", type = "id")
    VerifyCodeView codeInputView;
    @ViewId(name = "lib_receive_voice_auth_code", type = "id")
    protected TextView voiceAuthCodeButton;
    @ViewId(name = "lib_send_voice_auth_code_tips", type = "id")
    TextView voiceTipsView;
    @ViewId(name = "lib_receive_auth_code_problem_layout", type = "id")
    private LinearLayout problemLayout;
    @ViewId(name = "lib_receive_auth_code_problem", type = "id")
    protected TextView authCodeProblemView;
    @ViewId(name = "lib_auth_code_solid_line", type = "id")
    protected ImageView solidLine;
    static String CLASS_NAME = AuthCodeFragment.class.getCanonicalName();
    /**
     * Read from the "auth_code_type" argument and 0 by default; any non-zero value hides the
     * problem-help layout.
     */
    protected int authCodeType;
    protected String emailAuthCodeType;//邮箱验证码接口请求类型
    protected String dfgaAuthCodeType;//Dfga验证码类型
    /** 是否显示实名认证提示 */
    protected boolean showRealNameTips;

    /**
     * Created lazily on the first startCountDown call and reused after that; onDestroy cancels it
     * and sets it back to null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Becomes true on each timer tick and false on finish; onInitView checks it so a rebuilt view
     * does not reset the button state while a countdown is running.
     */
    private boolean counting = false;

    /*发送语音验证码2秒后隐藏提示框并恢复验证码输入*/
    Handler handler = new Handler();

    /*配置变更前保存的重新发送按钮启用状态，重建视图时用于恢复*/
    private boolean wasResendEnabled = false;

    /**
     * When there are no arguments, the fields keep their defaults (authCodeType 0, strings null),
     * and the dialog size is still set.
     */
    @Override
    protected void onInitData() {
        Bundle bd = getArguments();
        if (bd != null) {
            dfgaAuthCodeType = bd.getString("dfgaAuthCodeType");
            emailAuthCodeType = bd.getString("dfgaEmailAuthCodeType");
            authCodeType = bd.getInt("auth_code_type", 0);
            mCountryId = bd.getString("countryId");
            mAccount = bd.getString("account");
            showRealNameTips = bd.getBoolean("isShowRealNameTips", false);
        }
        setFragmentSize(BIG_FRAGMENT_DIALOG);
    }

    @Override
    protected View onInitView(View view) {
        // Treats the soft keyboard as open when the root view's height minus the visible frame's
        // bottom is more than a quarter of the root height; for a 2000 px root with visible bottom
        // 1200, the difference is 800, which is more than 500, so the event is logged. The check
        // runs on every layout pass, so the event can be logged several times while the keyboard
        // stays open.
        mFragmentRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = mFragmentRootView.getRootView().getHeight();

                Rect rect = new Rect();
                mFragmentRootView.getWindowVisibleDisplayFrame(rect);

                int heightDiff = height - rect.bottom;
                // 键盘弹出
                if (Math.abs(heightDiff) > height / 4) {
                    HashMap<String, String> args = ResourceHelper.buildUidParams(mContext);
                    args.put("cellphone", mAccount);
                    Analytics.getInstance().onEvent(mContext, "openAuthCodeKeyboard", args);
                }
            }
        });

        // Inflation must come before ViewInjector.inject, and inject must come before any use of
        // the annotated fields below.
        View contentView = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_verification", "layout"), null);
        ViewInjector.inject(this, contentView);

        HashMap<String, String> args = ResourceHelper.buildUidParams(mContext);
        // Email accounts log the email and the email request type; any other account is treated as
        // a phone number and logs the area code and getAuthCodeType.
        if (StringUtil.isEmail(mAccount)) {
            args.put("email", mAccount);
            args.put("type", emailAuthCodeType);
            Analytics.getInstance().onEvent(mContext, "openEvdaVanEmailCodeView", args);
        } else {
            args.put("cellphone", mAccount);
            args.put("areaCode", mCountryId);
            args.put("type", getAuthCodeType());
            Analytics.getInstance().onEvent(mContext, "openSmsAuthenticateView", args);
        }

        // 非默认验证类型或邮箱账号时不显示收不到验证码等问题
        if (authCodeType != 0 || StringUtil.isEmail(mAccount)) {
            problemLayout.setVisibility(View.GONE);
        }

        // The formatted account fills the %s inside the font tag after the resource text, and
        // Html.fromHtml renders the tag as styled text.
        sendPhoneTipsView.setText(Html.fromHtml(String.format(getResString("lib_send_authcode_tips")
                + "<font color = '#bababa'>%s</font>", StringUtil.formatAccount(mAccount))));
        // Clears the input and logs the click. Only when the network is available does it call
        // requestVoiceAuthCode through VoiceCodeTask, disable the button and start the countdown
        // at once without waiting for the result. VoiceCodeTask re-enables the button if the
        // request fails. When offline, only the clearing and logging happen.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInputView.clear();
                HashMap<String, String> args = ResourceHelper.buildUidParams(mContext);
                args.put("cellphone", mAccount);
                if (StringUtil.isEmail(mAccount)) {
                    args.put("type", emailAuthCodeType);
                    Analytics.getInstance().onEvent(mContext, "clickResendEmailButton", args);
                } else {
                    args.put("areaCode", mCountryId);
                    args.put("type", getAuthCodeType());
                    Analytics.getInstance().onEvent(mContext, "clickResendSMSButton", args);
                }

                if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
                    new VoiceCodeTask().execute();
                    resendButton.setEnabled(false);
                    resendButton.setTextColor(Color.parseColor("#bababa"));
                    startCountDown();
                }
            }
        });

        // Shows the voice tip and locks the input, schedules hideVoiceTipsTask for 2000 ms later,
        // and runs SendCodeTask, whose success starts the countdown.
        voiceAuthCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> args = ResourceHelper.buildUidParams(mContext);
                args.put("areaCode", mCountryId);
                args.put("cellphone", mAccount);
                args.put("type", "16");
                Analytics.getInstance().onEvent(mContext, "clickVoiceSMSButton", args);
                voiceTipsView.setVisibility(View.VISIBLE);
                codeInputView.setEnabled(false);
                handler.postDelayed(hideVoiceTipsTask, 2000);
                new SendCodeTask().execute();
            }
        });

        authCodeProblemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://help.example/");
                intent.setData(content_url);
                startActivity(intent);
                HashMap<String, String> args = ResourceHelper.buildUidParams(mContext);
                args.put("areaCode", mCountryId);
                args.put("cellphone", mAccount);
                args.put("type", "16");
                Analytics.getInstance().onEvent(mContext, "clickSMSQuestionButton", args);
            }
        });

        // With no countdown running, either this is the first view, so the button is locked and a
        // new 60-second countdown starts, or the view is being rebuilt after a finished countdown,
        // so the enabled state is restored and the subclass is told that resend is available.
        if (!counting) {
            if (!wasResendEnabled) {
                resendButton.setEnabled(false);
                startCountDown();
            } else {
                resendButton.setEnabled(true);
                resendButton.setTextColor(Color.parseColor("#ffffff"));
                resendButton.setText(getResString("lib_send_auth_code_resend"));
                voiceAuthCodeButton.setEnabled(true);
                onCountdownStateChanged(true);
            }
        }

        // The typed code is trimmed; an empty result shows a toast, and when offline nothing is
        // sent.
        codeInputView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                if (!StringUtil.isEmpty(codeInputView.getEditContent().trim())) {
                    if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
                        new VerifyCodeTask(codeInputView.getEditContent().trim()).execute();
                    }
                } else {
                    ToastUtil.show(mContext, getResString("lib_auth_code_null"));
                }
            }

            @Override
            public void invalidContent() {
            }
        });
        return contentView;
    }

    @Override
    protected void onInitViewData() {
        authCodeTipsView.setText(getResString("lib_send_auth_code_tips"));
        voiceAuthCodeButton.setText(getResString("lib_receive_voice_auth_code"));
        authCodeProblemView.setText(getResString("lib_send_auth_code_problem"));
        voiceTipsView.setText(getResString("lib_send_voice_auth_code_tips"));
    }

    /**
     * 请求发送验证码接口
     */
    protected ApiResult<?> requestAuthCode(String stateCode, String phone) {
        // By default sending a code uses the voice request; subclasses may override this method to
        // use a different one.
        return requestVoiceAuthCode(stateCode, phone);
    }

    /**
     * 请求发送语音验证码接口
     */
    protected abstract ApiResult<?> requestVoiceAuthCode(String stateCode, String phone);

    /**
     * 请求验证校验验证码接口
     */
    protected abstract ApiResult<?> requestVerifyCode(String stateCode, String phone, String verifyCode);

    /**
     * Called from VerifyCodeTask.onSucceed with the current account.
     */
    protected abstract void onVerifySuccess(String mobileNumber);

    /**
     * 验证类型
     */
    protected abstract String getAuthCodeType();

    /**
     * 发送验证码
     */
    private final class SendCodeTask extends BaseHttpTask {
        public SendCodeTask() {
            super(mContext, "", false);
        }

        @Override
        protected Object doInBackground(Object... pParams) {
            return requestAuthCode(mCountryId, mAccount);
        }

        @Override
        protected void onSucceed(ApiResult<?> pResult) {
            super.onSucceed(pResult);
            // On success the resend button is locked and the countdown runs, the same as a manual
            // resend.
            resendButton.setEnabled(false);
            resendButton.setTextColor(Color.parseColor("#bababa"));
            startCountDown();
        }

        @Override
        protected void onFailed(ApiResult<?> pResult) {
            super.onFailed(pResult);
            // On failure the resend button is enabled again and shows the resend label.
            resendButton.setEnabled(true);
            resendButton.setText(getResString("lib_send_auth_code_resend"));
        }
    }

    /**
     * 发送语音验证码
     */
    private final class VoiceCodeTask extends BaseHttpTask {
        public VoiceCodeTask() {
            super(mContext, "", false);
        }

        @Override
        protected Object doInBackground(Object... pParams) {
            return requestVoiceAuthCode(mCountryId, mAccount);
        }

        @Override
        protected void onSucceed(ApiResult<?> pResult) {
            // Nothing else is needed here, because the resend click has already locked the button
            // and started the countdown.
            super.onSucceed(pResult);
        }

        @Override
        protected void onFailed(ApiResult<?> pResult) {
            super.onFailed(pResult);
            resendButton.setEnabled(true);
            resendButton.setText(getResString("lib_send_auth_code_resend"));
        }
    }

    /**
     * 验证验证码
     */
    private final class VerifyCodeTask extends BaseHttpTask {

        /**
         * The trimmed code, captured when the task is created, so later edits to the input do not
         * change what is verified.
         */
        private String authCode;

        public VerifyCodeTask(String authCode) {
            super(mContext, ResourceHelper.getString(mContext, "lib_send_auth_code_verifying"));
            this.authCode = authCode;
        }

        @Override
        protected Object doInBackground(Object... pParams) {
            return requestVerifyCode(mCountryId, mAccount, authCode);
        }

        @Override
        protected void onSucceed(ApiResult<?> pResult) {
            // Logs result "0" under the email or SMS event, then hands the account to
            // onVerifySuccess.
            HashMap<String, String> args = ResourceHelper.buildUidParams(mContext);
            args.put("cellphone", mAccount);
            args.put("result", "0");
            if (StringUtil.isEmail(mAccount)) {
                args.put("type", emailAuthCodeType);
                Analytics.getInstance().onEvent(mContext, "emailCodeResult", args);
            } else {
                args.put("areaCode", mCountryId);
                args.put("type", getAuthCodeType());
                Analytics.getInstance().onEvent(mContext, "smsCodeResult", args);
            }
            onVerifySuccess(mAccount);
        }

        /**
         * Logs the same event as onSucceed but with result "1", then shows the server message, or
         * the fixed failure text when the message is null or empty.
         */
        @Override
        protected void showResponseMessage(ApiResult<?> pResult) {
            HashMap<String, String> args = ResourceHelper.buildUidParams(mContext);
            args.put("cellphone", mAccount);
            args.put("result", "1");
            if (StringUtil.isEmail(mAccount)) {
                args.put("type", emailAuthCodeType);
                Analytics.getInstance().onEvent(mContext, "emailCodeResult", args);
            } else {
                args.put("areaCode", mCountryId);
                args.put("type", getAuthCodeType());
                Analytics.getInstance().onEvent(mContext, "smsCodeResult", args);
            }
            if (TextUtils.isEmpty(pResult.getMessage())) {
                ToastUtil.show(mContext, getResString("lib_send_auth_code_verify_failed"));
            } else {
                ToastUtil.show(mContext, pResult.getMessage() + "");
            }
        }
    }

    /**
     * A hook for subclasses: it receives false on every tick and true once resend is available
     * again.
     */
    protected void onCountdownStateChanged(boolean enabled) {
    }


    @Override
    protected void goBack(Bundle bundle) {
        super.goBack(bundle);
    }

    /**
     * Cancelling stops the timer's callbacks from touching the views after destruction; setting
     * the field to null makes a later startCountDown build a new timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void startCountDown() {
        if (countDownTimer == null) {
            // Runs for 60000 ms and ticks every 1000 ms. The label is millisUntilFinished divided
            // by 1000 using integer division, so 45300 ms shows "45s".
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    resendButton.setText(millisUntilFinished / 1000 + "s");
                    counting = true;
                    voiceAuthCodeButton.setEnabled(false);
                    onCountdownStateChanged(false);
                }

                @Override
                public void onFinish() {
                    counting = false;
                    resendButton.setEnabled(true);
                    resendButton.setTextColor(Color.parseColor("#ffffff"));
                    resendButton.setText(getResString("lib_send_auth_code_resend"));
                    voiceAuthCodeButton.setEnabled(true);
                    onCountdownStateChanged(true);

                }
            };
        }
        countDownTimer.start();
    }

    /**
     * Runs 2 s after a voice request is started and unlocks the input whether or not the request
     * succeeded.
     */
    Runnable hideVoiceTipsTask = new Runnable() {
        @Override
        public void run() {
            voiceTipsView.setVisibility(View.GONE);
            codeInputView.setEnabled(true);
        }
    };

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Saves whether resend was enabled, which onInitView reads to restore the button when the
        // view is rebuilt.
        wasResendEnabled = resendButton.isEnabled();
    }
}
