/*
 * Builds a title bar in code: a RelativeLayout row holding a left return mark, a centred
 * single-line title and two right-aligned views, above a one-pixel line. The right text view and
 * the close view share ALIGN_PARENT_RIGHT, so when both are visible they overlap, with the close
 * view, added later, drawn on top. Visibility is driven by the setters. The return mark starts
 * visible, the right view appears once text or a background is set, and the close view shows only
 * while it has a listener.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：返回箭头、标题、右侧按钮、关闭按钮和底部实线
 */
public class TitleLayout extends LinearLayout {
    private final TextView mReturnView;
    private final TextView mTitleView;
    private final TextView mRightView;
    private final TextView mCloseView;
    private final View mSolidLine;

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        RelativeLayout bar = new RelativeLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mReturnView = addText(bar, "<", RelativeLayout.ALIGN_PARENT_LEFT);
        mTitleView = addText(bar, "", RelativeLayout.CENTER_IN_PARENT);
        // Keeps the title on one row; setTitleMaxWidth caps how far it can extend toward the side
        // views.
        mTitleView.setSingleLine(true);
        mRightView = addText(bar, "", RelativeLayout.ALIGN_PARENT_RIGHT);
        mRightView.setVisibility(GONE);
        mCloseView = addText(bar, "X", RelativeLayout.ALIGN_PARENT_RIGHT);
        mCloseView.setVisibility(GONE);
        mSolidLine = new View(context);
        mSolidLine.setBackgroundColor(Color.parseColor("#bababa"));
        // The line is 1 pixel high, not 1 dp, so it stays thin on any density.
        addView(mSolidLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Each view gets its own params carrying only the given rule; the 20 px padding on every side
     * enlarges the tap area.
     */
    private TextView addText(RelativeLayout bar, String text, int rule) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setPadding(20, 20, 20, 20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        bar.addView(view, params);
        return view;
    }

    /**
     * null隐藏返回箭头
     */
    public void setReturnListener(OnClickListener listener) {
        mReturnView.setOnClickListener(listener);
        // Null hides the mark with INVISIBLE, so its space stays reserved, while setCloseListener
        // uses GONE.
        mReturnView.setVisibility(listener == null ? INVISIBLE : VISIBLE);
    }

    public void setCloseListener(OnClickListener listener) {
        mCloseView.setOnClickListener(listener);
        mCloseView.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setRightListener(OnClickListener listener) {
        // Visibility is not touched here; the right view stays hidden until setRightText or
        // setRightTextViewDrawable.
        mRightView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitleMaxWidth(int maxWidth) {
        mTitleView.setMaxWidth(maxWidth);
    }

    public void setRightText(String text) {
        mRightView.setText(text);
        mRightView.setVisibility(VISIBLE);
    }

    public void setRightTextViewColor(int color) {
        mRightView.setTextColor(color);
    }

    public void setRightTextViewDrawable(int drawableId) {
        mRightView.setBackgroundResource(drawableId);
        mRightView.setVisibility(VISIBLE);
    }

    public void setRightTextViewSize(int width, int height) {
        // The cast holds because addText gave this view RelativeLayout params. Reusing them keeps
        // the ALIGN_PARENT_RIGHT rule, and the sizes are in pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRightView.getLayoutParams();
        params.width = width;
        params.height = height;
        mRightView.setLayoutParams(params);
    }

    public void setRightTextViewEnable(boolean enabled) {
        mRightView.setEnabled(enabled);
    }

    /**
     * The line starts visible, so this matters only after hideSolideLine.
     */
    public void showSolideLine() {
        mSolidLine.setVisibility(VISIBLE);
    }

    public void hideSolideLine() {
        mSolidLine.setVisibility(GONE);
    }
}
