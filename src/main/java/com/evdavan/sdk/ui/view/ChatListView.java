/*
 * A chat list that reports the direction of each scroll and asks for older messages when the top
 * is reached. A header text view, hidden by default, serves as the loading tip. The constructor
 * installs its own scroll listener on the base class and overrides setOnScrollListener, so a
 * caller's listener is chained rather than replacing it. Loading works as a handshake: reaching
 * the top sets a loading flag and calls more(), and the caller must then call onRefreshComplete or
 * onGetMoreComplete, or no further load fires.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 聊天列表：滑到顶部时加载更早的消息
 */
public class ChatListView extends ListView {
    private final TextView mTipsView;
    private RefreshListener mRefreshListener;
    private ScrollListener mScrollListener;
    private OnScrollListener mOuterScrollListener;
    private boolean mRefreshEnable = true;
    private boolean mHasMore;
    private boolean mLoading;
    private int mLastFirstItem;

    public interface RefreshListener {
        void onRefresh();

        void more();
    }

    public interface ScrollListener {
        default void goTop() {
        }

        default void onScroll(View view, int dir) {
        }
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTipsView = new TextView(context);
        mTipsView.setVisibility(GONE);
        // The header is not selectable and takes position 0, so a first visible item of 0 means
        // the header is on screen.
        addHeaderView(mTipsView, null, false);
        // This calls super because the overridden setter below only stores the listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOuterScrollListener != null) {
                    mOuterScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOuterScrollListener != null) {
                    mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                onListScroll(firstVisibleItem);
            }
        });
    }

    private void onListScroll(int firstVisibleItem) {
        if (mScrollListener != null && firstVisibleItem != mLastFirstItem) {
            // A smaller first position gives -1 and a larger one gives 1; for example, 5 then 3
            // reports -1, and an unchanged position reports nothing.
            mScrollListener.onScroll(this, firstVisibleItem < mLastFirstItem ? -1 : 1);
        }
        mLastFirstItem = firstVisibleItem;
        // Requiring laid-out children keeps a list with nothing drawn yet from triggering a load.
        if (firstVisibleItem == 0 && getChildCount() > 0) {
            if (mScrollListener != null) {
                mScrollListener.goTop();
            }
            if (mRefreshEnable && mHasMore && !mLoading && mRefreshListener != null) {
                // The flag is set before calling more(), so repeated scroll callbacks while the
                // list stays at the top don't request again.
                mLoading = true;
                mTipsView.setVisibility(VISIBLE);
                mRefreshListener.more();
            }
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Only stores the caller's listener; the internal listener stays installed and forwards
        // each event to it.
        mOuterScrollListener = listener;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
    }

    public void setTipsText(String text) {
        mTipsView.setText(text);
    }

    /**
     * Defaults to false, so no load is requested until this is set to true.
     */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public void onRefreshComplete() {
        mLoading = false;
        mTipsView.setVisibility(GONE);
    }

    /**
     * Behaves exactly like onRefreshComplete: it clears the loading flag and hides the tip.
     */
    public void onGetMoreComplete() {
        onRefreshComplete();
    }
}
