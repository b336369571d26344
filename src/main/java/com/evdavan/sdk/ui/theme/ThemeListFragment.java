/*
 * Shows the themes returned by ApiClient.getUserThemes in a pull-to-refresh list that can load
 * more pages. Each request runs as a ThemeLoadTask: a refresh replaces the themes list and a
 * load-more appends to it. Every path ends by stopping the list indicator that started the load
 * and showing the empty view only when no themes are held; a completed response also pushes the
 * data to the adapter. themes and lastThemeId are package-visible because the item-click and
 * refresh listeners read them directly.
 */
package com.evdavan.sdk.ui.theme;

import android.view.View;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeListData;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumHttpTask;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class ThemeListFragment extends BaseFragment
{
    @ViewId(value = "lib_person_theme_listview", type = "id")
    private RefreshListView themeList;
    @ViewId(value = "lib_no_content_layout", type = "id")
    private View            emptyView;
    
    ArrayList<Theme>       themes;
    private ThemeListAdapter<Theme>       adapter;
    
    private boolean         hasMore;
    /**
     * Id of the last theme in the most recent non-empty page; the refresh listener passes it as
     * the page argument of a load-more.
     */
    int                     lastThemeId;
    
    private final int       defaultId      = -1;
    
    public ThemeListFragment()
    {
        themes = new ArrayList<Theme>();
    }
    
    @Override
    protected void onInitTitle(final boolean goBackOnly)
    {
        // The caller's flag is ignored and true is always passed.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PersonSubjectFragment_1"));
    }
    
    @Override
    protected void onInitData()
    {
        // The adapter must exist before onInitView, which attaches it to the list.
        adapter = new ThemeListAdapter<Theme>(mContext, themes);
    }
    
    @Override
    protected View onInitView(final View convertView)
    {
        final View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_person"), null);
        ViewInjector.inject(this, view);
        themeList.setAdapter(adapter);
        themeList.setOnItemClickListener(new ThemeItemClickListener(this));
        themeList.setOnRefreshListener(new ThemeRefreshListener(this));
        return view;
    }
    
    @Override
    protected void onInitRequest()
    {
        // The first load uses the refresh constructor, so it replaces rather than appends.
        new ThemeLoadTask().execute();
    }
    
    final class ThemeLoadTask extends ForumHttpTask
    {
        private boolean refresh;
        private int     page;
        
        public ThemeLoadTask()
        {
            super(ThemeListFragment.this.mContext, ThemeListFragment.this.getResString("PersonSubjectFragment_2"));
            // A refresh leaves page at its default value of 0.
            this.refresh = true;
            // The empty view stays hidden while the request runs and is set again when it ends.
            emptyView.setVisibility(View.INVISIBLE);
        }
        
        public ThemeLoadTask(final int page)
        {
            super(ThemeListFragment.this.mContext, ThemeListFragment.this.getResString("PersonSubjectFragment_2"));
            this.refresh = false;
            this.page = page;
            emptyView.setVisibility(View.INVISIBLE);
        }
        
        @Override
        protected final boolean isNetworkUnavailable()
        {
            // When offline, the indicator for this kind of load is ended here and the empty view
            // is shown only if no themes were loaded before.
            if (super.isNetworkUnavailable())
            {
                if (this.refresh)
                {
                    themeList.onRefreshComplete();
                }
                else
                {
                    themeList.onGetMoreComplete();
                }
                if (!themes.isEmpty())
                {
                    emptyView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    emptyView.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return false;
        }
        
        @Override
        protected final void onCancelRequest()
        {
            if (this.refresh)
            {
                themeList.onRefreshComplete();
            }
            else
            {
                themeList.onGetMoreComplete();
            }
            if (!themes.isEmpty())
            {
                emptyView.setVisibility(View.INVISIBLE);
            }
            else
            {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        protected final Object doInBackground(final Object... params)
        {
            return new ApiClient(ThemeListFragment.this.mContext).getUserThemes(page);
        }
        
        @Override
        protected final void onSucceed(final ApiResponse apiResponse)
        {
            if (this.refresh)
            {
                // The old list is cleared only on success, so a failed refresh keeps the rows
                // already shown.
                themes.clear();
            }
            ThemeListData themeListData = (ThemeListData) apiResponse.getData();
            if (themeListData != null)
            {
                List<Theme> list = themeListData.getThemes();
                if (list != null && !list.isEmpty())
                {
                    themes.addAll(list);
                    // For example, a page whose last theme has id 57 sets lastThemeId to 57 for
                    // the next load-more.
                    lastThemeId = list.get(list.size() - 1).getId();
                }
                // For example, with a total of 25 and 20 themes held, hasMore is true; once all 25
                // are held it becomes false.
                hasMore = themeListData.getTotal() > themes.size();
            }
        }
        
        @Override
        protected final void onPostExecute(final Object result)
        {
            handleResponse((ApiResponse) result);
        }
        
        @Override
        protected final void handleResponse(final ApiResponse apiResponse)
        {
            super.handleResponse(apiResponse);
            // refreshList runs after the base handling, so any themes added during it reach the
            // adapter, and hasMore reaches the list.
            refreshList();
            if (this.refresh)
            {
                themeList.onRefreshComplete();
            }
            else
            {
                themeList.onGetMoreComplete();
            }
            if (!themes.isEmpty())
            {
                emptyView.setVisibility(View.INVISIBLE);
            }
            else
            {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public final void refreshList()
    {
        adapter.setThemes(themes);
        themeList.setHasMore(hasMore);
    }
}
