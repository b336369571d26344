/*
 * A ListView with pull-to-refresh from the top and automatic load-more at the bottom, both
 * reported to one RefreshListener. A single mLoading flag blocks any new request of either kind
 * until the caller calls onRefreshComplete or onGetMoreComplete. If neither is called, both
 * gestures stay blocked. Load-more fires only after setHasMore(true).
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * 下拉刷新、滑到底部加载更多的列表；第一行是刷新时转动的头部，所以数据行的位置从 1 开始
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Measured in pixels, not dp: the finger must move more than 100 px down between press and
     * release.
     */
    private static final int PULL_DISTANCE = 100;
    private RefreshListener mRefreshListener;
    private boolean mHasMore;
    private boolean mLoading;
    private float mDownY = -1;
    private final View mRefreshHeader;

    public interface RefreshListener {
        void onRefresh();

        void more();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list is its own scroll listener; a later setOnScrollListener call would replace it
        // and stop load-more.
        super.setOnScrollListener(this);
        mRefreshHeader = new ProgressBar(context);
        mRefreshHeader.setVisibility(View.GONE);
        // Added as a non-selectable header, so every data row's position is shifted by one.
        addHeaderView(mRefreshHeader, null, false);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public void onRefreshComplete() {
        mLoading = false;
        mRefreshHeader.setVisibility(View.GONE);
    }

    public void onGetMoreComplete() {
        mLoading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only if the press lands while the first row, the header, is on
                // screen; otherwise -1 turns tracking off.
                mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Example: a press at y=200 and a release at y=320 give 120 > 100, so a refresh
                // starts unless a request is already loading.
                if (mDownY >= 0 && ev.getY() - mDownY > PULL_DISTANCE && !mLoading && mRefreshListener != null) {
                    mLoading = true;
                    mRefreshHeader.setVisibility(View.VISIBLE);
                    mRefreshListener.onRefresh();
                }
                mDownY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last item is on screen, for example with first 10, visible 5 and total
        // 15; the totalItemCount test skips an empty list. onScroll also runs after layout, so
        // this can fire without the user scrolling.
        if (mHasMore && !mLoading && mRefreshListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoading = true;
            mRefreshListener.more();
        }
    }
}
