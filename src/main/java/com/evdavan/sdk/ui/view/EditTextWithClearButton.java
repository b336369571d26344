/*
 * An EditText that shows a clear icon at its right end only while it has focus and holds text, and
 * empties itself when that icon is tapped. Text changes and focus changes both pass through
 * refreshClearButton, which recomputes the right compound drawable. Each refresh keeps the left
 * drawable and clears the top and bottom ones.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且有焦点时显示右侧清除图标，点击清空
 */
public class EditTextWithClearButton extends EditText {
    private Drawable mClearDrawable;

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default icon is a platform drawable; updateClearDrawable swaps it and redraws at
        // once.
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void updateClearDrawable(int drawableId) {
        mClearDrawable = getResources().getDrawable(drawableId);
        refreshClearButton();
    }

    private void refreshClearButton() {
        if (mClearDrawable != null) {
            // setCompoundDrawables uses the bounds already on the drawable, so they are set to the
            // intrinsic size first or the icon would not draw at its own size.
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        boolean show = isFocused() && getText().length() > 0;
        setCompoundDrawables(getCompoundDrawables()[0], null, show ? mClearDrawable : null, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        refreshClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, which is present only while the icon is shown, so taps do
        // nothing special while it is hidden.
        Drawable clear = getCompoundDrawables()[2];
        // The hit zone is the icon's width just inside the right padding: on a 300 px view with 10
        // px right padding and a 48 px icon, a release at x > 242 clears the text.
        if (clear != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            // Consuming the release keeps EditText from also handling it, for example by moving
            // the cursor.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
