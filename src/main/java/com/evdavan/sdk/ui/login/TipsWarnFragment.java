/*
 * Shows a half-transparent prompt with a message and two buttons; their labels and actions depend
 * on the tips type read from the fragment arguments. onInitView uses the type and text that
 * onInitData stored. It then inflates the layout, fills the annotated view fields and wires both
 * buttons. The left button mostly clears temporary login data and restarts login, and the right
 * button either continues to real-name or phone binding or just closes. The host activity must
 * implement LoginManager.Validator, because the click handlers cast getActivity() to it.
 */
package com.evdavan.sdk.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.manager.LoginManager.Validator;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ViewInjector;

public class TipsWarnFragment extends BaseFragment {
    /**
     * Type codes are compared with the short read from the arguments. Any other value leaves the
     * button labels as the layout sets them and makes both clicks do nothing.
     */
    public static short TYPE_AUTH = 2;
    public static short TYPE_COMPLETE_INFO = 3;
    public static short TYPE_EXIT_ACCOUNT = 4;
    short tipsType;
    /**
     * Read from the literal key "EXTRA_IS_BEFORE_LOGIN" rather than a constant, and false when
     * that key is absent.
     */
    boolean isBeforeLogin;
    
    public static String EXTRA_TYPE_OF_TIPS = "type_of_tips";
    public static String EXTRA_CONTENT_OF_TIPS = "content_of_tips";
    private String tipsContent;
    
    /**
     * ViewInjector.inject fills these fields from the id names given in each annotation, so they
     * stay null until onInitView runs.
     */
    @ViewId(name = "tipsWarnTextView", type = "id")
    private TextView tipsWarnView;
    
    @ViewId(name = "leftBtn", type = "id")
    private Button leftButton;
    
    @ViewId(name = "rightBtn", type = "id")
    private Button rightButton;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        // Without arguments, tipsType stays 0, which matches no type, and tipsContent stays null.
        if(getArguments() != null){
            tipsType = getArguments().getShort(EXTRA_TYPE_OF_TIPS);
            tipsContent = getArguments().getString(EXTRA_CONTENT_OF_TIPS);

            // 判断是否是登录前的提示
            isBeforeLogin = getArguments().getBoolean("EXTRA_IS_BEFORE_LOGIN");
        }
    }

    @Override
    protected View onInitView(View sourceView) {
        this.setBackgroundHalfTransparent();
        View realView = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_tips_warn"), null);
        ViewInjector.inject(this, realView);

        tipsWarnView.setText(tipsContent);

        if (tipsType == TYPE_AUTH) {
            leftButton.setText(getResString("lib_confirm_and_exit"));
            rightButton.setText(getResString("lib_continue_auth"));
        } else if (tipsType == TYPE_COMPLETE_INFO) {
            leftButton.setText(getResString("lib_next_complete"));
            rightButton.setText(getResString("lib_continue_complete_info"));
        } else if (tipsType == TYPE_EXIT_ACCOUNT) {
            leftButton.setText(getResString("lib_exit_account"));
            rightButton.setText(getResString("lib_continue_complete"));
        }

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tipsType == TYPE_COMPLETE_INFO) {
                    finishActivity();
                } else if (tipsType == TYPE_AUTH
                        || tipsType == TYPE_EXIT_ACCOUNT) {
                    // The validity flag is read before the temporary data is cleared and is then
                    // passed to startLogin.
                    boolean valid = ((Validator)getActivity()).isValid();
                    LoginManager.getInstance().clearTempInfo(mContext);   //清除登录临时信息
                    // After login, the user is logged out quietly and every stacked activity is
                    // finished before login restarts.
                    if (!isBeforeLogin) {
                        CorePlatform.getInstance().logoutQuietly(mContext);
                        ActivityStack.getInstance().finishAll();
                    }
                    LoginManager.getInstance().startLogin(mContext, valid);
                    finishActivity();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tipsType == TYPE_COMPLETE_INFO) {
                    boolean valid = ((Validator)getActivity()).isValid();
                    Account account = LoginManager.getInstance().getLoginTempInfoEntity(mContext);
                    // If a temporary account exists, it becomes the current account and the
                    // real-name step opens, tagged with the tips-warn module. Otherwise login
                    // starts again.
                    if (account != null) {
                        AccountStore.saveCurrentAccount(mContext, account);
                        LoginManager.getInstance().startRealName(mContext, valid, ResourceHelper.MODULE_TIPS_WARN);
                    } else {
                        LoginManager.getInstance().startLogin(mContext, valid);
                    }
                    finishActivity();
                } else if (tipsType == TYPE_AUTH) {
                    // For auth tips, continuing just closes this prompt and leaves the existing
                    // flow in place.
                    finishActivity();
                } else if (tipsType == TYPE_EXIT_ACCOUNT) {
                    boolean valid = ((Validator)getActivity()).isValid();
                    LoginManager.getInstance().startBindPhone(mContext, valid);
                    finishActivity();
                }
            }
        });
        return realView;
    }

    @Override
    public void onBackPressed() {
        // Back press defers to goBack and runs neither button's action.
        goBack();
    }
}
