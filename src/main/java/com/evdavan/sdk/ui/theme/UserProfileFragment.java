/*
 * Profile screen for one user id. onInitData reads the id, onInitView injects the views and wires
 * the button, and onInitViewData fills the texts once the views exist. The button opens
 * MessageDetailFragment addressed to the same id.
 */
package com.evdavan.sdk.ui.theme;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.message.MessageDetailFragment;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 用户资料：参数 uid；可给该用户发私信
 */
public class UserProfileFragment extends BaseFragment {

    @ViewId(name = "lib_profile_uid", type = "id")
    private TextView uidText;

    @ViewId(name = "lib_profile_send_message", type = "id")
    private Button sendMessageButton;

    /**
     * Stays 0 when there are no arguments, and Bundle.getLong also returns 0 for a missing key.
     */
    long uid;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            uid = getArguments().getLong("uid");
        }
    }

    @Override
    protected void onInitTitle(boolean visible) {
        // The visible parameter is ignored, and the title bar is always set up with true.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_user_profile"));
    }

    @Override
    protected View onInitView(View contentView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_user_profile"), null);
        ViewInjector.inject(this, view);
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("comeFrom", 1);
                // The id is passed as a string under toUserId, with comeFrom set to 1.
                args.putString("toUserId", String.valueOf(uid));
                switchFragment(MessageDetailFragment.class, args);
            }
        });
        return view;
    }

    @Override
    protected void onInitViewData() {
        // The resource string is used as a format pattern with uid as its only argument.
        uidText.setText(String.format(getResString("lib_user_profile_uid"), uid));
        sendMessageButton.setText(getResString("lib_send_message"));
    }
}
