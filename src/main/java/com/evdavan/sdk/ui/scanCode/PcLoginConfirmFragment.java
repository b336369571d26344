/*
 * Screen where the signed-in user confirms a computer login started by scanning a QR code.
 * onInitData reads the game name and QR value from the arguments, and onInitView binds the views
 * and wires the listeners. A RefreshPollTask runs while the screen is visible. Tapping the login
 * area runs PcLoginTask, which broadcasts a local success intent and closes the activity, or shows
 * a dialog the user cannot cancel. Each resume refreshes the shown account, or restarts login when
 * there is none.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.PollingTask;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class PcLoginConfirmFragment extends BaseFragment {
    /**
     * Package-private so ConfirmClickListener can read it; it stays empty when no arguments were
     * passed.
     */
    String qrValue = "";

    @ViewId(name = "lib_login_game_name", type = "id")
    private TextView gameNameView;

    @ViewId(name = "lib_login_type", type = "id")
    private ImageView platformIcon;

    @ViewId(name = "lib_login_username", type = "id")
    private TextView nicknameView;

    @ViewId(name = "lib_change_account", type = "id")
    private TextView changeAccountView;

    @ViewId(name = "lib_login_layout", type = "id")
    private LinearLayout loginLayout;
    private PollingTask pollTask;
    /**
     * Starts false so the first onResume does not start a second task beside the one created in
     * onInitView; onPause sets it.
     */
    private boolean pollPaused = false;
    private String gameName = "";

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(FULL_FRAGMENT_DIALOG);
        // Without arguments both fields keep their empty defaults.
        if (getArguments() != null) {
            gameName = getArguments().getString("scan_code_gamename", "");
            qrValue = getArguments().getString("scan_code_qrvalue", "");
        }
    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_pc_login_confirm", "layout"), null);
        ViewInjector.inject(this, contentView);
        // The game name is substituted into the lib_game_name format string and the result is
        // parsed as HTML, so that resource may carry markup.
        gameNameView.setText(Html.fromHtml(String.format(getResString("lib_game_name"), new Object[]{gameName})));
        Account currentAccount = mCorePlatform.getCurrentAccount(mContext);
        if (currentAccount != null) {
            nicknameView.setText(currentAccount.getNick());
        }
        changeAccountView.setOnClickListener(new ChangeAccountClickListener(this));
        loginLayout.setOnClickListener(new ConfirmClickListener(this));
        // The poll task is started here, stopped in onPause and started again in onResume.
        pollTask = new RefreshPollTask(this);
        pollTask.start();
        return contentView;
    }

    @Override
    protected void onInitTitle(boolean hasBack) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PCLoginConfirmFragment"));
        mTitleLayout.setTitleMaxWidth(DensityUtil.dip2px(mContext, 240));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only after a pause; a fresh task object replaces the stopped one instead of restarting
        // it.
        if (pollPaused) {
            pollPaused = false;
            pollTask = new RefreshPollTask(this);
            pollTask.start();
        }
        // Re-read on every resume because the current account may have changed or been removed
        // while this screen was hidden.
        if (mCorePlatform.getCurrentAccount(mContext) != null) {
            nicknameView.setText(mCorePlatform.getCurrentAccount(mContext).getNick());
            // Each platform code picks a badge drawable by name; a code with no case leaves the
            // previous image in place.
            switch (mCorePlatform.getCurrentAccount(mContext).getPlatform()) {
                case -1:
                    platformIcon.setImageResource(getResId("lib_nick_icon_temp", "drawable"));
                    break;
                case 0:
                    // With code 0, an account with no phone number gets the email variant of the
                    // badge.
                    if (StringUtil.isEmpty(mCorePlatform.getCurrentAccount(mContext).getPhone()))
                        platformIcon.setImageResource(getResId("lib_platform_tip_evdavan_email", "drawable"));
                    else
                        platformIcon.setImageResource(getResId("lib_platform_tip_evdavan", "drawable"));
                    break;
                case 13:
                    platformIcon.setImageResource(getResId("lib_platform_tip_weixin", "drawable"));
                    break;
                case 1:
                    platformIcon.setImageResource(getResId("lib_platform_tip_qq", "drawable"));
                    break;
                case 2:
                    platformIcon.setImageResource(getResId("lib_platform_tip_sina", "drawable"));
                    break;
                case 3:
                    platformIcon.setImageResource(getResId("lib_platform_tip_pwrd", "drawable"));
                    break;
            }
        } else {
            // With no current account, all stacked activities are finished before login is reset
            // and started again. The platform is then told the result with code 5.
            ToastUtil.show(mContext, ResourceHelper.getString(mContext, "lib_current_account_been_deleted"));
            ActivityStack.getInstance().finishAll();
            LoginManager.reset();
            LoginManager.startLogin(mContext, true);
            CorePlatform.getInstance().handleLoginResult(mContext, 5);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // pollTask is not cleared here; onResume replaces it because pollPaused is now true.
        pollTask.stop();
        pollPaused = true;
    }

    /**
     * Request that confirms the PC login for one account and QR value and reacts to the server's
     * answer.
     */
    final class PcLoginTask extends BaseHttpTask {
        private Account account;
        private String qrValue;

        // Lets listeners outside this class create the task.
        PcLoginTask(Account account, String qrValue, byte unused) {
            // The byte argument is ignored; it only tells this overload apart from the private
            // one.
            this(account, qrValue);
        }

        @Override
        protected final Object doInBackground(Object[] voids) {
            // Uses the account and QR value captured when the task was built, not the fragment's
            // values at run time. Each request gets a new ApiClient.
            return new ApiClient(PcLoginConfirmFragment.this.mContext).confirmPcLogin(account, qrValue);
        }

        private PcLoginTask(Account account, String qrValue) {
            // The loading text is read from resources here and handed to BaseHttpTask together
            // with the context.
            super(PcLoginConfirmFragment.this.mContext, ResourceHelper.getString(PcLoginConfirmFragment.this.mContext, "lib_loading_wait_msg"));
            this.account = account;
            this.qrValue = qrValue;
        }

        @Override
        protected final void onSucceed(ApiResult<?> result) {
            LogUtil.debug(LOG_TAG, "PCLoginTask: onSuccess");
            Intent intent = new Intent();
            // Receivers must register for this exact action string to learn that the PC login
            // succeeded.
            intent.setAction("evdavan.intent.action.PCLOIGN_SUCCESS");
            LocalBroadcastManager.getInstance(PcLoginConfirmFragment.this.mContext).sendBroadcast(intent);
            // The activity is closed only after the broadcast has been sent.
            PcLoginConfirmFragment.this.finishActivity();
        }

        @Override
        protected final void onFailed(ApiResult<?> result) {
            LogUtil.debug(LOG_TAG, "PCLoginTask: onFail, result: " + result.getCode());
            // Code 102 shows a fixed QR-expired message from resources, and any other code shows
            // the server's own message. Both dialogs use the same OK label and listener. Back and
            // outside taps cannot cancel them, so the user has to press the button.
            switch (result.getCode()) {
                case 102:
                    String button1 = ResourceHelper.getString(PcLoginConfirmFragment.this.mContext, "zxing_button_ok");
                    TipsDialogFragment dialogFragment2 = TipsDialogFragment.newInstanceWithoutTitle(PcLoginConfirmFragment.this.mContext, ResourceHelper.getString(PcLoginConfirmFragment.this.mContext, "lib_qrexpired_try_again"), button1);
                    dialogFragment2.setClickListener(new TipsButtonClickListener(PcLoginConfirmFragment.this));
                    dialogFragment2.setCancelable(false);
                    // Every tips dialog on this screen uses the tag tipsDialog.
                    dialogFragment2.show(PcLoginConfirmFragment.this.getActivity().getSupportFragmentManager(), "tipsDialog");
                    break;
                default:
                    String button2 = ResourceHelper.getString(PcLoginConfirmFragment.this.mContext, "zxing_button_ok");
                    TipsDialogFragment dialogFragment3 = TipsDialogFragment.newInstanceWithoutTitle(PcLoginConfirmFragment.this.mContext, result.getMessage(), button2);
                    dialogFragment3.setClickListener(new TipsButtonClickListener(PcLoginConfirmFragment.this));
                    dialogFragment3.setCancelable(false);
                    dialogFragment3.show(PcLoginConfirmFragment.this.getActivity().getSupportFragmentManager(), "tipsDialog");
                    break;
            }
        }

        /**
         * The empty body means this task adds no response message of its own; onFailed's dialogs
         * carry the failure text.
         */
        @Override
        protected final void showResponseMessage(ApiResult<?> result) {
        }
    }
}
