/*
 * Extends WebView to report a swipe from the left edge as a go-back gesture and to forward every
 * scroll change to a listener. A swipe counts only if it starts within mGobackWidth pixels of the
 * left edge and ends more than that same width to the right of where it started. Every touch is
 * still passed on to WebView, whether or not it counted as a swipe.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 帖子网页：从左侧边缘向右滑动返回，滚动时通知监听者
 */
public class CustomWebView extends WebView {
    private int mGobackWidth;
    private GoBackListener mGoBackListener;
    private ScrollListener mScrollListener;
    /**
     * -1 means no edge swipe is being tracked; a press outside the edge strip and every release
     * reset it to this.
     */
    private float mDownX = -1;

    public interface GoBackListener {
        void onGoBack();
    }

    public interface ScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGobackWidth(int width) {
        mGobackWidth = width;
    }

    public void setGoBackListener(GoBackListener listener) {
        mGoBackListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // With width 40, a press at x=30 is tracked, while one at x=50 is not.
            mDownX = event.getX() <= mGobackWidth ? event.getX() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // With width 40 and a press at x=30, the release must land beyond x=70 to go back.
            if (mDownX >= 0 && event.getX() - mDownX > mGobackWidth && mGoBackListener != null) {
                mGoBackListener.onGoBack();
            }
            mDownX = -1;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
