/*
 * Reads the share title, URL, content, picture URL and picture path from the arguments, then
 * offers three buttons that hand them to EvdavanPlatform. Each button closes the activity right
 * after its share call. The two WeChat targets get the URL, title, content and picture URL; Weibo
 * gets only the content and the local picture path.
 */
package com.evdavan.sdk.ui.share;

import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 分享面板：WeChat friend, WeChat moments or Weibo, with what openPickerToShare put in the extras.
 */
public class SharePickerFragment extends BaseFragment {

    @ViewId(name = "lib_share_weixin", type = "id")
    private TextView weixinButton;
    @ViewId(name = "lib_share_weixin_timeline", type = "id")
    private TextView timelineButton;
    @ViewId(name = "lib_share_weibo", type = "id")
    private TextView weiboButton;

    private String title;
    private String shareUrl;
    private String content;
    private String picUrl;
    private String picPath;

    @Override
    protected void onInitData() {
        // The dialog size is set in onInitData, before the view is inflated.
        setFragmentSize(SMALL_FRAGMENT_DIALOG_SHARE);
        // Without arguments, all five values stay null and are passed on to the share calls as
        // null.
        if (getArguments() != null) {
            title = getArguments().getString("share_title");
            shareUrl = getArguments().getString("share_url");
            content = getArguments().getString("share_content");
            picUrl = getArguments().getString("share_pic_url");
            picPath = getArguments().getString("share_pic_path");
        }
    }

    @Override
    protected View onInitView(View view) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_share_picker"), null);
        ViewInjector.inject(this, rootView);
        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvdavanPlatform.getInstance().shareToWeixinFriend(mContext, shareUrl, title, content, picUrl);
                // The activity closes right after the share call returns; no share result is
                // awaited here.
                finishActivity();
            }
        });
        timelineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvdavanPlatform.getInstance().shareToWeixinCommunity(mContext, shareUrl, title, content, picUrl);
                finishActivity();
            }
        });
        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvdavanPlatform.getInstance().shareToSinaWeibo(mContext, content, picPath);
                finishActivity();
            }
        });
        return rootView;
    }
}
