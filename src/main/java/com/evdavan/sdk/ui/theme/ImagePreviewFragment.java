/*
 * Shows one image full screen and returns when it is tapped. onInitData reads the message, the
 * path and the source, onInitView then decides whether the send button appears, and onInitRequest
 * loads the bitmap. A message without a path is drawn by ImageLoader in onInitView, and a path is
 * decoded in onInitRequest. createArguments only writes the source, so callers add "imageMessage"
 * and "BITMAP_PATH" to that bundle themselves.
 */
package com.evdavan.sdk.ui.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.ImageLoader;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ImageUtils;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 图片预览：a chat image ("imageMessage"), or "BITMAP_PATH", a local path or with Source.NETWORK
 * the image's address; tapping the image goes back. With both it is a photo picked in the chat,
 * and sending hands the message, its content now that path, back to the chat.
 */
public class ImagePreviewFragment extends BaseFragment {

    public enum Source {
        LOCAL, NETWORK
    }

    private static final String ARG_SOURCE = "source";

    @ViewId(name = "lib_preview_image", type = "id")
    ImageView imageView;
    @ViewId(name = "lib_confirm", type = "id")
    private Button sendButton;

    private Message message;
    private String bitmapPath;
    /**
     * Stays LOCAL when the arguments carry no source key, so a bare path is read from disk.
     */
    private Source source = Source.LOCAL;

    public static Bundle createArguments(Source source) {
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE, source.name());
        return args;
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            message = getArguments().getParcelable("imageMessage");
            bitmapPath = getArguments().getString("BITMAP_PATH");
            if (getArguments().getString(ARG_SOURCE) != null) {
                // valueOf throws IllegalArgumentException on an unknown name, but a name written
                // by createArguments always matches a constant.
                source = Source.valueOf(getArguments().getString(ARG_SOURCE));
            }
        }
    }

    @Override
    protected View onInitView(View view) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_image_preview"), null);
        ViewInjector.inject(this, rootView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The send button shows only when both a path and a message are present. For example, a
        // path alone hides it, and onInitRequest then fills the image.
        if (TextUtils.isEmpty(bitmapPath) || message == null) {
            sendButton.setVisibility(View.GONE);
            if (message != null) {
                ImageLoader.getInstance(mContext).showMessageImage(imageView, message);
            }
        } else {
            sendButton.setText(getResString("lib_share_send"));
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The content is overwritten with the picked path, so the caller gets back a
                    // message that points at that file.
                    message.setContent(bitmapPath);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("imageMessage", message);
                    goBack(bundle);
                }
            });
        }
        return rootView;
    }

    @Override
    protected void onInitRequest() {
        // With no path there is nothing to decode here, because a chat message was already shown
        // by onInitView.
        if (TextUtils.isEmpty(bitmapPath)) {
            return;
        }
        if (source == Source.NETWORK) {
            new AsyncTask<Object, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Object... params) {
                    // The download runs off the main thread. A null result, or bytes that
                    // BitmapFactory cannot decode, gives a null bitmap, and that clears the image
                    // view.
                    byte[] data = new ApiClient(mContext).download(bitmapPath);
                    return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }.execute();
        } else {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // A local file is passed to ImageUtils.decodeFile with the screen's pixel width and
            // height as bounds.
            imageView.setImageBitmap(ImageUtils.decodeFile(bitmapPath, dm.widthPixels, dm.heightPixels));
        }
    }
}
