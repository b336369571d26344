package com.evdavan.sdk.ui.share;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil2;
import com.evdavan.sdk.util.ViewInjector;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * 微博分享：the text ("share_content", editable) and picture ("share_pic_path") go to the Weibo app.
 */
public class ShareWeiboFragment extends BaseFragment {

    @ViewId(name = "lib_share_content", type = "id")
    private EditText contentInput;
    @ViewId(name = "lib_share_picture", type = "id")
    private ImageView pictureView;
    @ViewId(name = "lib_confirm", type = "id")
    private Button sendButton;

    private String content;
    private String picPath;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            content = getArguments().getString("share_content");
            picPath = getArguments().getString("share_pic_path");
        }
    }

    @Override
    protected void onInitTitle(boolean show) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_share_weibo"));
    }

    @Override
    protected View onInitView(View view) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_share_weibo"), null);
        ViewInjector.inject(this, rootView);
        contentInput.setText(content);
        if (!TextUtils.isEmpty(picPath)) {
            pictureView.setImageBitmap(BitmapFactory.decodeFile(picPath));
        } else {
            pictureView.setVisibility(View.GONE);
        }
        sendButton.setText(getResString("lib_share_send"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WbShareHandler handler = new WbShareHandler(mActivity);
                if (!WbSdk.isWbInstall(mContext) || !handler.registerApp()) {
                    ToastUtil2.show(mContext, getResString("lib_not_install_weibo"));
                    mCorePlatform.notifyShareCallback(1);
                    return;
                }
                WeiboMultiMessage message = new WeiboMultiMessage();
                if (!TextUtils.isEmpty(picPath)) {
                    ImageObject image = new ImageObject();
                    image.imagePath = picPath;
                    image.description = contentInput.getText().toString();
                    message.mediaObject = image;
                } else {
                    TextObject text = new TextObject();
                    text.text = contentInput.getText().toString();
                    message.mediaObject = text;
                }
                handler.shareMessage(message, false);
                finishActivity();
            }
        });
        return rootView;
    }
}
