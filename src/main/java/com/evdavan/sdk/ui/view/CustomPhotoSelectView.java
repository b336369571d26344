/*
 * Builds a panel that starts hidden and holds a row of two source buttons above a four-column grid
 * of picked images. Each button hands its source code to the PhotoPicker given to
 * setPhotoSelectListener, and a tap before one is set does nothing. The grid's adapter and item
 * listener come from the caller. After the caller changes the adapter's data, refreshLayout
 * redraws the grid and shows the panel when a new image arrived, while resetLayout instead ties
 * visibility to a toggle view's selected state.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.theme.PhotoPicker;

/**
 * 图片选择面板：拍照、相册两个入口和已选图片网格
 */
public class CustomPhotoSelectView extends LinearLayout {
    private final GridView mGridView;
    private PhotoPicker mPhotoPicker;

    public CustomPhotoSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout sources = new LinearLayout(context);
        sources.addView(createSourceButton("PhotoSelect_1", PhotoPicker.SourceCodes.CAMERA_SOURCE));
        sources.addView(createSourceButton("PhotoSelect_2", PhotoPicker.SourceCodes.ALBUM_SOURCE));
        addView(sources);
        mGridView = new GridView(context);
        mGridView.setNumColumns(4);
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden; only refreshLayout with a new image or resetLayout with a selected toggle
        // makes it visible.
        setVisibility(GONE);
    }

    /**
     * mPhotoPicker is read at click time, not captured here, so a picker set after construction
     * still receives clicks.
     */
    private Button createSourceButton(String textName, final int source) {
        Button button = new Button(getContext());
        button.setText(ResourceHelper.getString(getContext(), textName));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhotoPicker != null) {
                    mPhotoPicker.selectSource(source);
                }
            }
        });
        return button;
    }

    public void setAdapter(BaseAdapter adapter) {
        mGridView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGridView.setOnItemClickListener(listener);
    }

    public void setPhotoSelectListener(PhotoPicker photoPicker) {
        mPhotoPicker = photoPicker;
    }

    /**
     * 图片列表变化后刷新；有新图片时显示面板
     */
    public void refreshLayout(boolean isNewImage) {
        // A null adapter fails the instanceof test as well, so the refresh is skipped when no
        // adapter was set.
        if (mGridView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
        }
        // A false flag never hides the panel; it leaves the current visibility as it was.
        if (isNewImage) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 面板随开关按钮的选中状态显示或隐藏
     */
    public void resetLayout(View toggleView) {
        setVisibility(toggleView.isSelected() ? VISIBLE : GONE);
    }
}
