/*
 * Tells the user that a Weibo account must be bound before sharing, and opens ShareWeiboFragment
 * when the button is pressed. The share details arrive as a nested bundle under "extra_share_info"
 * and are passed on unchanged as that page's arguments.
 */
package com.evdavan.sdk.ui.bind;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.share.ShareWeiboFragment;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 分享前绑定：opened in the login activity for an account with no Weibo bound; it carries the
 * share ("extra_share_info") on to the Weibo share page.
 */
public class ShareFragment extends BaseFragment {

    @ViewId(name = "lib_bind_state_text", type = "id")
    private TextView tipsView;
    @ViewId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    private Bundle shareInfo;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            // Stays null when the arguments or the key are missing, and that null is what the
            // button passes on.
            shareInfo = getArguments().getBundle("extra_share_info");
        }
    }

    @Override
    protected void onInitTitle(boolean show) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_share_weibo"));
    }

    @Override
    protected View onInitView(View view) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_bind_state"), null);
        ViewInjector.inject(this, rootView);
        tipsView.setText(getResString("lib_share_bind_weibo_tips"));
        confirmButton.setText(getResString("lib_next"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share page through switchFragment rather than replacing this screen.
                switchFragment(ShareWeiboFragment.class, shareInfo);
            }
        });
        return rootView;
    }
}
