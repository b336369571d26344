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
 * 用户资料：the user "uid" (opened from a chat avatar, "friendSource") and a message to that user.
 */
public class FriendProfile extends BaseFragment {

    @ViewId(name = "lib_bind_state_text", type = "id")
    private TextView userView;
    @ViewId(name = "lib_confirm", type = "id")
    private Button messageButton;

    private long uid;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            uid = getArguments().getLong("uid");
        }
    }

    @Override
    protected View onInitView(View view) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_bind_state"), null);
        ViewInjector.inject(this, rootView);
        userView.setText(String.format(getResString("lib_profile_uid"), uid));
        messageButton.setText(getResString("lib_profile_send_message"));
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("comeFrom", 1);
                args.putString("toUserId", String.valueOf(uid));
                switchFragment(MessageDetailFragment.class, args);
            }
        });
        return rootView;
    }
}
