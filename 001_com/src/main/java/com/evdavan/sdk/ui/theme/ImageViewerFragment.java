package com.evdavan.sdk.ui.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ImageUtils;

/**
 * 查看一张图片：参数 BITMAP_PATH 是本地路径，或 Source.NETWORK 时的图片地址；点击返回
 */
public class ImageViewerFragment extends BaseFragment {

    public enum Source {
        LOCAL, NETWORK
    }

    private static final String ARG_SOURCE = "source";

    ImageView imageView;
    private String path;
    private Source source = Source.LOCAL;

    public static Bundle createArguments(Source source) {
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE, source.name());
        return args;
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            path = getArguments().getString("BITMAP_PATH");
            if (getArguments().getString(ARG_SOURCE) != null) {
                source = Source.valueOf(getArguments().getString(ARG_SOURCE));
            }
        }
    }

    @Override
    protected View onInitView(View contentView) {
        imageView = new ImageView(mContext);
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return imageView;
    }

    @Override
    protected void onInitRequest() {
        if (path == null) {
            return;
        }
        if (source == Source.NETWORK) {
            new AsyncTask<Object, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Object... params) {
                    byte[] data = new ApiClient(mContext).download(path);
                    return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }.execute();
        } else {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            imageView.setImageBitmap(ImageUtils.decodeFile(path, dm.widthPixels, dm.heightPixels));
        }
    }
}
