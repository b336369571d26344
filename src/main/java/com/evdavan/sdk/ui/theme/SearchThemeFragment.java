/*
 * Searches forum threads by keyword and shows the results page by page in a pull-to-refresh list.
 * The keyboard search action and the search button both trim the keyword, reset to page 1 and
 * start a SearchTask that replaces the list. Pulling down does the same, while loading more starts
 * a task for the next page that appends. Each response updates themes, currentPage and hasMore,
 * and handleResponse pushes them to the list and ends the matching spinner. The adapter and list
 * listeners are set up on the first response only.
 */
package com.evdavan.sdk.ui.theme;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeListData;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumHttpTask;
import com.evdavan.sdk.ui.view.EditTextWithClearButton;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */

public class SearchThemeFragment extends BaseFragment {

    @ViewId(name = "lib_search_key", type = "id")
    EditTextWithClearButton searchEdit;

    @ViewId(name = "lib_search_button", type = "id")
    private Button searchButton;

    @ViewId(name = "lib_search_result_list", type = "id")
    private RefreshListView resultList;
    @ViewId(name = "lib_goback", type = "id")
    private TextView backButton;
    private ThemeListAdapter resultAdapter;
    /**
     * Shared result list: refresh tasks clear it, and load-more tasks append to it.
     */
    List<Theme> themes = new ArrayList<>();
    /**
     * Last searched keyword, reused by pull-to-refresh and load-more.
     */
    String keyword;
    /**
     * Highest page that returned results; load-more asks for currentPage + 1.
     */
    int currentPage;
    private boolean hasMore;

    protected void onInitTitle(boolean canBack) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_search"));
    }

    protected void onInitData() {
        currentPage = 1;
    }

    protected View onInitView(View contentView) {
        contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_theme_search_list", "layout"), null);
        ViewInjector.inject(this, contentView);
        searchEdit.updateClearDrawable(getResDrawableId("lib_clear_search_edit"));
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Does nothing when checkNetwork fails; an empty trimmed key shows a toast
                    // instead.
                    if (NetworkUtil.getInstance(mContext).checkNetwork()) {
                        String key = searchEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(key)) {
                            keyword = key;
                            currentPage = 1;
                            new SearchTask(keyword, currentPage, true).execute();
                        } else {
                            ToastUtil.show(mContext, getResString("SearchThemeFragment_1"));
                        }
                    }
                }

                // Returns true for every editor action, not only search, so the editor's default
                // handling never runs.
                return true;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetworkUtil.getInstance(mContext).checkNetwork()) {
                    String key = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        keyword = key;
                        currentPage = 1;
                        new SearchTask(keyword, currentPage, true).execute();
                    } else {
                        ToastUtil.show(mContext, getResString("SearchThemeFragment_1"));
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
        return contentView;
    }

    protected void onInitViewData() {
        searchEdit.setHint(getResString("lib_search_key_hint"));
        searchButton.setText(getResString("lib_search"));
    }

    final class SearchTask extends ForumHttpTask {

        private int page = 1;
        private String keyword;
        private boolean refresh;

        public SearchTask(String keyword, int page, boolean refresh) {
            super(SearchThemeFragment.this.mContext, getResString("SearchThemeFragment_2"));
            this.keyword = keyword;
            this.page = page;
            this.refresh = refresh;
        }

        protected final Object doInBackground(Object[] params) {
            return new ApiClient(mContext).searchThemes(keyword, page);
        }

        protected final void onPostExecute(Object result) {
            handleResponse((ApiResponse) result);
        }

        /**
         * Also stops the list's spinner when the network is unavailable, so it does not keep
         * spinning.
         */
        protected final boolean isNetworkUnavailable() {
            if (super.isNetworkUnavailable()) {
                finishRefresh();
                return true;
            } else {
                return false;
            }
        }

        protected final void onCancelRequest() {
            finishRefresh();
        }

        protected final void onSucceed(ApiResponse response) {
            if (refresh) {
                // A refresh empties themes even when the new page comes back empty, so a search
                // with no results leaves an empty list.
                themes.clear();
            }

            ThemeListData data = (ThemeListData) response.getData();
            if (data != null) {
                List<Theme> list = data.getThemes();
                if ((list != null) && (!list.isEmpty())) {
                    if (themes == null) {
                        themes = list;
                    } else {
                        themes.addAll(list);
                    }
                    // currentPage advances only when the page had results. If page 3 comes back
                    // empty, currentPage stays 2 and the next load-more asks for page 3 again.
                    currentPage = page;
                } else {
                    if (refresh) {
                        ToastUtil.show(mContext, getResString("SearchThemeFragment_4"));
                    } else {
                        ToastUtil.show(mContext, getResString("SearchThemeFragment_no_more"));
                    }
                }

                // For example, a total count of 45 with 40 loaded gives hasMore true; with all 45
                // loaded it becomes false.
                hasMore = data.getTotalCount() > themes.size();

            }

        }

        protected final void handleResponse(ApiResponse response) {
            super.handleResponse(response);
            // Hides the keyboard after every response; flag 2 is
            // InputMethodManager.HIDE_NOT_ALWAYS.
            mInputMethodManager.hideSoftInputFromWindow(searchButton.getWindowToken(), 2);

            // The first response creates the adapter and wires the click and refresh listeners.
            // Later responses only push the new themes and hasMore.
            if (resultAdapter == null) {
                resultAdapter = new ThemeListAdapter<>(mContext, themes);
                resultList.setAdapter(resultAdapter);
                resultList.setHasMore(hasMore);
                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        // the list's first row is the refresh header
                        bundle.putParcelable("theme", themes.get(position - 1));
                        switchFragment(ThemeDetailFragment.class, bundle);
                    }
                });

                resultList.setOnRefreshListener(new RefreshListView.RefreshListener() {

                    @Override
                    public void onRefresh() {
                        currentPage = 1;
                        new SearchTask(SearchThemeFragment.this.keyword, currentPage, true).execute();
                    }

                    @Override
                    public void more() {
                        // Asks for the page after currentPage without clearing themes.
                        new SearchTask(SearchThemeFragment.this.keyword, currentPage + 1, false).execute();
                    }
                });
            } else {
                resultList.setHasMore(hasMore);
                resultAdapter.setThemes(themes);
                // After a refresh the adapter is set on the list again.
                if (refresh) {
                    resultList.setAdapter(resultAdapter);
                }
            }

            finishRefresh();

        }

        /**
         * Ends whichever spinner this task started: the pull-to-refresh one for refresh tasks, the
         * load-more one otherwise.
         */
        private void finishRefresh() {
            if (refresh) {
                resultList.onRefreshComplete();
            } else {
                resultList.onGetMoreComplete();
            }
        }
    }

}
