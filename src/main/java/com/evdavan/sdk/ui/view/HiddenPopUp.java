/*
 * Wraps a focusable PopupWindow holding a ListView and toggles it. Each showAndHide call either
 * shows the popup as a dropdown under the anchor or dismisses it if it is already open, and
 * showAndHideInMiddle does the same at the centre of the anchor's window. The adapter and item
 * listener go to whichever ListView is current, so setListView must come before setAdapter and
 * setOnItemClickListener, or those settings stay on the list it replaces.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 下拉列表弹窗：点一次显示，再点一次隐藏
 */
public class HiddenPopUp {
    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private ListView mListView;

    public HiddenPopUp(Context context) {
        mContext = context;
        mListView = new ListView(context);
        // The final true makes the popup focusable, so it takes key input while shown.
        mPopupWindow = new PopupWindow(mListView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
    }

    public void setListView(int layoutId) {
        // Inflated with no parent, and the layout's root must be a ListView or the cast throws.
        mListView = (ListView) LayoutInflater.from(mContext).inflate(layoutId, null);
        mPopupWindow.setContentView(mListView);
    }

    public void setBackground(int drawableId) {
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(drawableId));
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mPopupWindow.setOnDismissListener(listener);
    }

    public void setPopupWindowWidth(int width) {
        // Zero is treated as wrap content rather than as a zero size; setPopupWindowHeight applies
        // the same rule.
        mPopupWindow.setWidth(width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width);
    }

    public void setPopupWindowHeight(int height) {
        mPopupWindow.setHeight(height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void hidePopupWindow() {
        mPopupWindow.dismiss();
    }

    public void showAndHide(View anchor) {
        if (isShowing()) {
            hidePopupWindow();
        } else {
            mPopupWindow.showAsDropDown(anchor);
        }
    }

    public void showAndHideInMiddle(View anchor, int yOffset) {
        if (isShowing()) {
            hidePopupWindow();
        } else {
            // Placed at the centre of the anchor's window and shifted vertically by yOffset
            // pixels.
            mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, yOffset);
        }
    }
}
