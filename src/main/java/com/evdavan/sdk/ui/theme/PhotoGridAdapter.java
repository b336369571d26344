/*
 * Adapts the caller's list of PhotoItem paths to square grid cells built in code, each with a
 * cropped thumbnail and a remove mark pinned to the top-right corner. The list is held by
 * reference, so changes made by the caller appear after notifyDataSetChanged. The adapter never
 * removes anything itself: it only reports the tapped cell's position to the OnRemoveListener.
 */
package com.evdavan.sdk.ui.theme;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.bean.PhotoItem;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ImageUtils;

import java.util.ArrayList;

/**
 * 已选图片的网格：缩略图，右上角的 × 删除该图
 */
public class PhotoGridAdapter extends BaseAdapter {

    public interface OnRemoveListener {
        void onRemove(int position);
    }

    private final Context mContext;
    private final ArrayList<PhotoItem> mPhotos;
    private OnRemoveListener mOnRemoveListener;

    public PhotoGridAdapter(Context context, ArrayList<PhotoItem> photos) {
        mContext = context;
        mPhotos = photos;
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        mOnRemoveListener = listener;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public PhotoItem getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift once an earlier photo is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // One pixel size serves as the cell size, the image view size and the decode bounds.
        int size = DensityUtil.dip2px(mContext, 64);
        FrameLayout cell = new FrameLayout(mContext);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail is decoded from the item's path, with the cell size as bounds.
        image.setImageBitmap(ImageUtils.decodeFile(getItem(position).getPath(), size, size));
        cell.addView(image, new FrameLayout.LayoutParams(size, size));
        TextView remove = new TextView(mContext);
        remove.setText("×");
        // The listener is read at click time, so one set after the grid is drawn still applies.
        // With no listener set, the tap is ignored.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRemoveListener != null) {
                    mOnRemoveListener.onRemove(position);
                }
            }
        });
        cell.addView(remove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return cell;
    }
}
