/*
 * Shows the share text in an editable field with the local picture. On send it registers with the
 * Weibo SDK and shares either an image, with the edited text as its description, or plain text.
 * The result comes back through WbShareCallback once onResume passes the activity intent to the
 * handler. Each callback reports a code to CorePlatform and closes the activity. The handler is
 * only created on send, so onResume before the first send does nothing.
 */
package com.evdavan.sdk.ui.share;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * 微博分享：the text ("share_content", editable) and picture ("share_pic_path") go to the Weibo app;
 * its answer (0 shared, 1 failed, 2 cancelled) goes to the share listener.
 */
public class ShareWeiboFragment extends BaseFragment implements WbShareCallback {

    @ViewId(name = "lib_share_content", type = "id")
    private EditText contentInput;
    @ViewId(name = "lib_share_picture", type = "id")
    private ImageView pictureView;
    @ViewId(name = "lib_confirm", type = "id")
    private Button sendButton;

    private String content;
    private String picPath;
    private WbShareHandler handler;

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
        // A null or empty path hides the picture. If the file cannot be decoded, decodeFile
        // returns null and the view shows no image.
        if (!TextUtils.isEmpty(picPath)) {
            pictureView.setImageBitmap(BitmapFactory.decodeFile(picPath));
        } else {
            pictureView.setVisibility(View.GONE);
        }
        sendButton.setText(getResString("lib_share_send"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK is installed with the app key from ComponentHub on every click, before
                // the handler is created, so registerApp runs against that key.
                WbSdk.install(mContext, new AuthInfo(mContext, ComponentHub.getWeiboAppKey(mContext),
                        "https://api.weibo.com/oauth2/default.html", null));
                handler = new WbShareHandler(mActivity);
                // With no Weibo app, or a failed registration, a toast is shown and failure code 1
                // is reported. The activity stays open, unlike the callback paths.
                if (!WbSdk.isWbInstall(mContext) || !handler.registerApp()) {
                    ToastUtil.show(mContext, getResString("lib_not_install_weibo"));
                    mCorePlatform.notifyShareCallback(1);
                    return;
                }
                WeiboMultiMessage message = new WeiboMultiMessage();
                // The text is read from the input at send time, so the user's edits are what gets
                // shared. When a picture is present, the text goes only into the image
                // description.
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
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler != null) {
            // doResultIntent reads the result left in the activity intent and calls one of the
            // three callbacks below on this fragment.
            handler.doResultIntent(mActivity.getIntent(), this);
        }
    }

    @Override
    public void onWbShareSuccess() {
        mCorePlatform.notifyShareCallback(0);
        // Every outcome, including failure and cancel, reports its code first and then closes the
        // activity.
        finishActivity();
    }

    @Override
    public void onWbShareFail() {
        mCorePlatform.notifyShareCallback(1);
        finishActivity();
    }

    @Override
    public void onWbShareCancel() {
        mCorePlatform.notifyShareCallback(2);
        finishActivity();
    }
}
