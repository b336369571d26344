package com.evdavan.sdk.ui.theme;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.net.ImageLoader;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 图片预览：a chat image ("imageMessage"); with "BITMAP_PATH" it is a picked photo, and sending
 * hands the message, its content now that path, back to the chat.
 */
public class ImagePreviewFragment extends BaseFragment {

    @ViewId(name = "lib_preview_image", type = "id")
    private ImageView imageView;
    @ViewId(name = "lib_confirm", type = "id")
    private Button sendButton;

    private Message message;
    private String bitmapPath;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            message = getArguments().getParcelable("imageMessage");
            bitmapPath = getArguments().getString("BITMAP_PATH");
        }
    }

    @Override
    protected View onInitView(View view) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_image_preview"), null);
        ViewInjector.inject(this, rootView);
        if (TextUtils.isEmpty(bitmapPath)) {
            sendButton.setVisibility(View.GONE);
            if (message != null) {
                ImageLoader.getInstance(mContext).showMessageImage(imageView, message);
            }
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeFile(bitmapPath));
            sendButton.setText(getResString("lib_share_send"));
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    message.setContent(bitmapPath);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("imageMessage", message);
                    goBack(bundle);
                }
            });
        }
        return rootView;
    }
}
