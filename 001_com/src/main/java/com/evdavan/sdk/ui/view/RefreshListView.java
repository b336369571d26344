package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、滑到底部加载更多的列表
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PULL_DISTANCE = 100;
    private RefreshListener mRefreshListener;
    private boolean mHasMore;
    private boolean mLoading;
    private float mDownY = -1;

    public interface RefreshListener {
        void onRefresh();

        void more();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public void onRefreshComplete() {
        mLoading = false;
    }

    public void onGetMoreComplete() {
        mLoading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY >= 0 && ev.getY() - mDownY > PULL_DISTANCE && !mLoading && mRefreshListener != null) {
                    mLoading = true;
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
        if (mHasMore && !mLoading && mRefreshListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoading = true;
            mRefreshListener.more();
        }
    }
}
