/*
 * Shows a forum board's themes in a pull-to-refresh list, with a header bar for pinned themes and
 * a drop-down picker for switching boards. Board data comes from cached SectionData or, if none is
 * cached, from SectionLoader; either way a current board is picked and ThemeLoader is started for
 * it. Each ThemeLoader makes two requests: type 1 themes refill mThemes, and type 2 themes replace
 * or extend mLoadedThemes while updating mTopCount, mHasMore and mLastTimestamp. On every outcome
 * (no network, cancel or response) the list is rebound, its refresh or load-more spinner is ended
 * and the no-content view is toggled. Both theme lists are cleared and refilled in place and never
 * reassigned.
 */
package com.evdavan.sdk.ui.theme2;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.Section;
import com.evdavan.sdk.bean.SectionData;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeListData;
import com.evdavan.sdk.manager.CacheManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumHttpTask;
import com.evdavan.sdk.ui.theme.PublishThemeFragment;
import com.evdavan.sdk.ui.theme.SearchThemeFragment;
import com.evdavan.sdk.ui.theme.ThemeListAdapter;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主题列表Fragment
 */
public class ThemeListFragment extends BaseFragment implements OnClickListener {

    /**
     * The ViewId fields are filled by ViewInjector.inject in onInitView from the inflated layout,
     * so they are only usable after onInitView has run.
     */
    @ViewId(name="lib_theme_listview" , type = "id")
    private RefreshListView mThemeListView;

    @ViewId(name="lib_theme_name" , type = "id")
    private TextView mName;

    @ViewId(name="lib_delete_main_layout" , type = "id")
    private View mBackLayout;

    @ViewId(name="lib_post_theme_ibtn" , type = "id")
    private ImageButton mPostBtn;

    /**
     * Unlike the other buttons, this one is null-checked in onInitView before its listener is set.
     */
    @ViewId(name="lib_refresh_theme_ibtn" , type = "id")
    private ImageButton mRefreshBtn;

    @ViewId(name="lib_search_button" , type = "id")
    private ImageButton mSearchButton;

    @ViewId(name="lib_theme_type_relativelayout" , type = "id")
    private RelativeLayout mTypeLayout;

    @ViewId(name="lib_theme_type_listview" , type = "id")
    private ListView mTypeListView;

    /**
     * Overlay that holds the board picker; it starts GONE, a title tap toggles it and a tap on the
     * overlay itself hides it.
     */
    @ViewId(name="lib_theme_type_framelayout" , type = "id")
    FrameLayout mTypeFrameLayout;
    
    
    @ViewId(name="lib_no_content_layout" , type = "id")
    private View mNoContentLayout;
    
    /**
     * 列表头部
     */
    View mHeaderView;
    
    /**
     * 所有展现的板块数据
     */
    List<Section> mSections ;
    
    /**
     * 当前展现的板块数据
     */
    Section mCurrentSection;
    
    /**
     * 板块显示类型
     */
    private String mShowType = "forum_show_normal";
    
    /**
     * type 为 1 的主题数据
     */
    private List<Theme> mThemes = new ArrayList<Theme>();
    
    /**
     * 已加载显示的主题数据
     */
    private ArrayList<Theme> mLoadedThemes = new ArrayList<Theme>();
    
    /**
     * 主题列表适配器
     */
    ThemeListAdapter mThemeAdapter;

    /**
     * 置顶主题数量
     */
    private int mTopCount;
    
    /**
     * 是否有更多的数据
     */
    private boolean mHasMore;

    /**
     * 最后一条主题的时间戳，用于加载更多
     */
    long mLastTimestamp = 0L;

    /**
     * 当前选择类型
     */
    int mSelectedTypeIndex ;
    
    /**
     * 保存FirstPosition
     */
    private int mSavedFirstPosition ;
    
    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        
        // The first visible row is kept so that restoreDataFromLastConfiguration can scroll the
        // rebuilt list back to it.
        mSavedFirstPosition = mThemeListView.getFirstVisiblePosition();
        // 在configuration Changed 之前，将HeanderView设为null
        mHeaderView = null;
        
    }

    /**
     * Scrolls the list back to the row saved in saveDataBeforeConfigurationChanged.
     */
    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();

        // 恢复configuration Changed 之前的位置
        mThemeListView.setSelection(mSavedFirstPosition);
    }

    @Override
    protected void onInitData() {
    	// 横竖屏使用不同布局
    	setIsSameLayoutBetweenLandAndPort(false);
        if(getArguments()!=null){
        	mShowType = getArguments().getString("forum_show_type");
        	// An empty or missing "forum_show_type" falls back to normal mode. Without arguments
        	// the field keeps its default, which is the same value. Any other string matches
        	// neither branch in selectSection, so no board gets selected.
        	if(TextUtils.isEmpty(mShowType)){
        		mShowType = "forum_show_normal";
        	}
        }
        // The adapter gets mLoadedThemes (the type 2 list) and mThemes (the type 1 list).
        mThemeAdapter = new ThemeListAdapter<>(mContext, mLoadedThemes,mThemes);
    }

    @Override
    protected View onInitView(View v) {
        LogUtil.debug("ThemeListFragment", "onInitView");
        setBackgroundTransparent();

        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mainLayout = inflater.inflate(ResourceHelper.getResourceId(mContext, "lib_fragment_theme_list", "layout"), null);

        ViewInjector.inject(this, mainLayout);
        // The picker is hidden at first; only a title tap shows it.
        mTypeFrameLayout.setVisibility(View.GONE);

        // This does nothing on a first build, because updateTitle returns when mCurrentSection is
        // still null.
        updateTitle();

        mName.setOnClickListener(this);
        mPostBtn.setOnClickListener(this);
        if(mRefreshBtn!=null){
        	mRefreshBtn.setOnClickListener(this);
        }
        mBackLayout.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
        mTypeFrameLayout.setOnClickListener(this);

        // The header
        mHeaderView = LayoutInflater.from(mContext).inflate(getResId("lib_list_header", "layout"), null);
        // A new header view is inflated each time this runs, and it is added before the adapter is
        // set. This is why saveDataBeforeConfigurationChanged can drop the old header.
        mThemeListView.addHeaderView(mHeaderView,null,true);
        mHeaderView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// A header tap toggles the adapter's expanded state. When the list is expanded it
				// shows the lib_select_account_arrow image and collapses; otherwise it shows the
				// up arrow and expands. With no board, only the network check runs.
				if(mCurrentSection != null){
					boolean expand = mThemeAdapter.isExpanded();
							ImageView arrowImage = (ImageView) mHeaderView.findViewById(getResId("lib_icon_arrow", "id"));
							if(expand){
								arrowImage.setImageResource(getResDrawableId("lib_select_account_arrow"));
							}else{
								arrowImage.setImageResource(getResDrawableId("lib_forum_up_arrow"));
							}
							mThemeAdapter.setExpanded(!expand);
							mThemeAdapter.notifyDataSetChanged();
					}else{
						// 没网提示
						NetworkUtil.getInstance(mContext).checkNetwork();
					}
			}
        	
        });
        // Set adapter
        mThemeListView.setAdapter(mThemeAdapter);
        // Rebinds the saved load-more flag, so a view rebuilt after rotation keeps the footer
        // state from the last load.
        mThemeListView.setHasMore(mHasMore);

        // The item click event
        mThemeListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Analytics
                HashMap<String, String> params = ResourceHelper.buildUidParams(mContext);
                params.put("type", "2");
                Analytics.getInstance().onEvent(mContext, "pressPost", params);

                // The tapped row's Theme is read from the view tag keyed by lib_tag_key. It is
                // opened together with the current board.
                Theme tied = (Theme)view.getTag(ResourceHelper.getResourceId(
                		mContext, "lib_tag_key", "id"));
            	Intent i = ActivityContainer.createThemeIntent(mContext, mCurrentSection,tied);
                startActivity(i);
            }
        });

        // The pull-refresh event
        mThemeListView.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the current board. When no board is set yet,
                // loadSection(null) goes through the cache or SectionLoader instead.
                loadSection(mCurrentSection);
            }

            @Override
            public void more() {
                // Load-more passes mLastTimestamp with refresh false, so onSucceed appends to
                // mLoadedThemes instead of clearing it.
                new ThemeLoader(mCurrentSection, mLastTimestamp, false).execute();
            }
        });
        
        // mHeaderView was just recreated above, so the pinned-count bar is redrawn from the saved
        // mTopCount.
        updateTopCount(mTopCount);
        
        return mainLayout;
    }

    /**
     * In portrait the title is fixed at 160dp, converted through DensityUtil; in landscape it
     * wraps its text. With no current board the title is left unchanged.
     */
    private void updateTitle(){
        if (mCurrentSection != null) {
            ViewGroup.LayoutParams layoutParams = mName.getLayoutParams();
            Configuration config = mContext.getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            	layoutParams.width = DensityUtil.dip2px(mContext, 160);
            	mName.setLayoutParams(layoutParams);
            }else{
            	layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            	mName.setLayoutParams(layoutParams);
            }
            mName.setText(mCurrentSection.getName());
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();

        LogUtil.debug("ThemeListFragment", "onResume");

        // On the first resume no board exists, so this starts the whole chain: sections from the
        // cache or from the network, then themes.
        if (mCurrentSection == null) {
            loadSection(null);
        } else {
            updateTitle();
            // When a board is already known, the loaded themes are rebound without any network
            // call.
            mThemeAdapter.setThemes(mLoadedThemes);
        	mThemeListView.setHasMore(mHasMore);
            // 需要刷新时重新加载当前板块
        	if(CacheManager.getInstance().isRefreshNeeded()){
        		// The flag is cleared before reloading, so later resumes do not reload again for
        		// the same request.
        		CacheManager.getInstance().setRefreshNeeded(false);
        		loadSection(mCurrentSection);
        	}
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getResId("lib_post_theme_ibtn", "id")) {
            // Analytics
            Analytics.getInstance().onEvent(mContext, "postNew", ResourceHelper.buildUidParams(mContext));

            // Publishing needs the board fid; with no board yet, only the network check runs.
            if (mCurrentSection != null) {
                Intent i = ActivityContainer.createIntent(mContext, PublishThemeFragment.class);
                i.putExtra("fid", mCurrentSection.getFid());
                startActivity(i);
            } else {
                // 没网提示
                NetworkUtil.getInstance(mContext).checkNetwork();
            }
        } else if (v.getId() == getResId("lib_theme_name", "id")) {
            // ani1 slides the picker down from one of its own heights above into place (Y from -1
            // to 0 relative to itself). ani2 slides it back up from 0 to -1. Both last 300 ms.
            TranslateAnimation ani1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            ani1.setDuration(300);

            TranslateAnimation ani2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
            ani2.setDuration(300);

            // The overlay's visibility switches at once, while the slide runs on the inner layout.
            if (mTypeFrameLayout.getVisibility() == View.GONE) {
                mTypeFrameLayout.setVisibility(View.VISIBLE);
                mTypeLayout.startAnimation(ani1);
            } else {
                mTypeFrameLayout.setVisibility(View.GONE);
                mTypeLayout.startAnimation(ani2);
            }

            // A new adapter is set on every title tap, so the rows redraw with the current board
            // marked, and the list jumps to the last picked index.
            SectionListAdapter tAdapter = new SectionListAdapter();
            mTypeListView.setAdapter(tAdapter);
            mTypeListView.setSelection(mSelectedTypeIndex);

            mTypeListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	// 判断当前网络是否能用
                	if(NetworkUtil.getInstance(mContext).checkNetwork()){
	                    // The pick is recorded only when the network check passes. A board is
	                    // loaded only if its name differs from the current board's name, so
	                    // picking the board already shown does nothing. The overlay closes in
	                    // every case.
	                    String selectedSecName = mSections.get(position).getName();
	                    mSelectedTypeIndex = position;
	                    if (selectedSecName != null && (mCurrentSection == null || !selectedSecName.equals(mCurrentSection.getName()))) {
	                        loadSection(mSections.get(position));
	                    }
                	}
                    mTypeFrameLayout.setVisibility(View.GONE);
                }
            });
        } else if (v.getId() == getResId("lib_refresh_theme_ibtn", "id")) {
        	// The refresh button behaves exactly like pull-to-refresh.
        	loadSection(mCurrentSection);
        }else if (v.getId() == getResViewId("lib_delete_main_layout")) {
            goBack();
        } else if (v.getId() == getResId("lib_search_button", "id")) {
            // Analytics
        	Analytics.getInstance().onEvent(mContext, "pressSearch", ResourceHelper.buildUidParams(mContext));
        	
            Intent i = ActivityContainer.createIntent(mContext, SearchThemeFragment.class);
            startActivity(i);
        }else if(v.getId() == getResId("lib_theme_type_framelayout", "id")){
        	// A tap on the overlay outside the picker list closes it.
        	mTypeFrameLayout.setVisibility(View.GONE);
        }
    }


    /**
     * A given board goes straight to a fresh theme load. With null, cached section data is applied
     * if present and themes are fetched for the chosen board. Otherwise SectionLoader fetches the
     * sections and continues the same way in its onSucceed.
     */
    private void loadSection(Section section) {
    	if(section != null){
    		fetchThemes(section);
    	}else{
	        // 查出缓存数据
	        SectionData cache = CacheManager.getInstance().getCachedSectionData(mContext);
	        if (cache == null) {
	            new SectionLoader().execute();
	        } else {
	        	applySectionData(cache);
	            // Fetch the themes datas
	            fetchThemes(mCurrentSection);
	            // Runs after applySectionData has set mCurrentSection, so the title shows the
	            // chosen board.
	            updateTitle();
	        }
    	}
    }

    private void fetchThemes(Section section) {
        if(section != null){
        	// Timestamp 0 with refresh true starts from the newest themes and makes onSucceed
        	// clear mLoadedThemes first. A null board starts no loader.
        	new ThemeLoader(section, 0,true).execute();
        }
    }
    
    /**
     * 更新置顶条
     */
    private void updateTopCount(int topCount) {
    	// The bar is shown only when topCount is above zero, with the count formatted into
    	// listisTop_num_info; at 0 it is GONE. It reads mHeaderView, so onInitView must have
    	// created the header first.
    	View headerContentLayout = mHeaderView.findViewById(getResId("header_layout", "id"));
        // 置顶数量
        if(topCount > 0){
        	headerContentLayout.setVisibility(View.VISIBLE);
        	TextView titleView = (TextView) mHeaderView.findViewById(getResId("lib_theme_title", "id"));
        	titleView.setText(String.format(getResString("listisTop_num_info"), topCount));
        }else{
        	headerContentLayout.setVisibility(View.GONE);
        }
	}

	/**
     * 板块类型列表适配器
     */
    private final class SectionListAdapter extends BaseAdapter {

        /**
         * Returns 0 for a null or empty board list, so the picker shows no rows before the
         * sections have loaded.
         */
        @Override
        public int getCount() {
            return (mSections == null || mSections.size() == 0) ? 0 : mSections.size();
        }

        @Override
        public Object getItem(int position) {
            return mSections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView and keeps the name TextView in its tag, so reused rows skip
         * findViewById. A row is marked selected when its name equals the current board's name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_item_theme_type"), null);
                TextView categoryName = (TextView)view.findViewById(getResViewId("lib_category_name"));
                view.setTag(categoryName);
            }

            TextView categoryName = (TextView)view.getTag();
            // 设置数据
            String name = mSections.get(position).getName();
            categoryName.setText(String.valueOf(name));
            // 区分当前类型的名称
            if (mCurrentSection != null && mCurrentSection.getName().equals(name)) {
                // 选中
                categoryName.setSelected(true);
            } else {
                // 不选中
                categoryName.setSelected(false);
            }
            
            return view;
        }
    }

    private final class SectionLoader extends ForumHttpTask {

        private SectionLoader() {
            super(ThemeListFragment.this.mContext, getResString("ThemeListFragment_6"));
        }

        @Override
        protected boolean isNetworkUnavailable() {
        	// If the activity is gone or finishing, the task cancels itself and reports
        	// unavailable without touching any views.
        	boolean cancel = (getActivity() == null || getActivity().isFinishing());
        	if(cancel){
        		cancel(true);
        		return true;
        	}
            // With no network, the list is reset to its last loaded state. The no-content view is
            // shown unless a board exists and has pinned or loaded themes.
            boolean unavailable = super.isNetworkUnavailable();
            if (unavailable) {
                // 刷新列表状态
                mThemeAdapter.setThemes(mLoadedThemes);
                mThemeListView.setHasMore(mHasMore);
                mThemeListView.onRefreshComplete();
                mThemeListView.setSelection(0);
                if(mCurrentSection != null && (mTopCount != 0 || !mLoadedThemes.isEmpty())){
                	mNoContentLayout.setVisibility(View.GONE);
                }else{
                	mNoContentLayout.setVisibility(View.VISIBLE);
                }
            }
            return unavailable;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // 加载板块数据
            CacheManager manager = CacheManager.getInstance();
            // Runs off the main thread; the section data comes back as an ApiResponse and is
            // handed to onPostExecute.
            return manager.loadSectionData(mContext);
        }

        @Override
        protected void onPostExecute(Object data) {
            handleResponse((ApiResponse) data);
        }

        @Override
        protected void onSucceed(ApiResponse response) {
        	// applySectionData must run first: updateTitle and fetchThemes both read the
        	// mCurrentSection it sets.
        	applySectionData((SectionData) response.getData());
            updateTitle();
            // Fetch the themes datas
            fetchThemes(mCurrentSection);

        }

        @Override
        protected void onCancelRequest() {
            // 刷新列表状态
            mThemeAdapter.setThemes(mLoadedThemes);
            // Same list reset as on the no-network path: the refresh spinner is ended, the list
            // goes back to the top and the empty view is updated.
            mThemeListView.setHasMore(mHasMore);
            mThemeListView.onRefreshComplete();
            mThemeListView.setSelection(0);
            if(mCurrentSection != null && (mTopCount != 0 || !mLoadedThemes.isEmpty())){
            	mNoContentLayout.setVisibility(View.GONE);
            }else{
            	mNoContentLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void handleResponse(ApiResponse data) {
            // After the base handling, the refresh spinner is always ended and the empty view is
            // reset. A ThemeLoader started from onSucceed sets that view INVISIBLE in its
            // constructor.
            super.handleResponse(data);
            // 刷新列表状态
            mThemeAdapter.setThemes(mLoadedThemes);
            mThemeListView.setHasMore(mHasMore);
            mThemeListView.onRefreshComplete();
            mThemeListView.setSelection(0);
            if(mCurrentSection != null && (mTopCount != 0 || !mLoadedThemes.isEmpty())){
            	mNoContentLayout.setVisibility(View.GONE);
            }else{
            	mNoContentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads one page of themes for a board. The refresh flag decides whether the results replace
     * or extend mLoadedThemes, and which spinner is ended afterwards.
     */
    final class ThemeLoader extends ForumHttpTask {

        /**
         * 板块
         */
        private Section section;

        /**
         * 是否是刷新操作
         */
        private boolean refresh;

        /**
         * 时间戳
         */
        private long timestamp;

        public ThemeLoader(Section section,long timestamp, boolean refresh) {
            super(ThemeListFragment.this.mContext, getResString("ThemeListFragment_6"));
            
            this.section = section;
            this.refresh = refresh;
            this.timestamp = timestamp;
            // Creating a loader hides the no-content view but keeps its space. Each outcome below
            // sets it back to GONE or VISIBLE.
            mNoContentLayout.setVisibility(View.INVISIBLE);
        }
        @Override
        protected boolean isNetworkUnavailable() {
        	// A null board is treated the same as no network: the loader reports unavailable and
        	// resets the list.
        	boolean unavailable =  super.isNetworkUnavailable();
        	if(!unavailable && section != null){
        		unavailable = false;
        	}else{
        		unavailable = true;
        	}
            if (unavailable) {
            	// 刷新列表状态
                mThemeAdapter.setThemes(mLoadedThemes);
                mThemeListView.setHasMore(mHasMore);
                // Only a refresh returns the list to the top; a failed load-more just ends the
                // footer spinner and keeps the scroll position.
                if(refresh){
                	mThemeListView.onRefreshComplete();
                	mThemeListView.setSelection(0);
                }else{
                	mThemeListView.onGetMoreComplete();
                }
                if((mCurrentSection != null) && (mTopCount != 0 || !mLoadedThemes.isEmpty())){
                	mNoContentLayout.setVisibility(View.GONE);
                }else{
                	mNoContentLayout.setVisibility(View.VISIBLE);
                }
            }
            return unavailable;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // 获取请求
            ApiClient viewer = new ApiClient(mContext);
            // 先获取 type 为 1 的主题
            ApiResponse themes = viewer.getThemeList(section.getFid(), 1,0L);
            // The two requests run one after the other. Type 1 always starts from timestamp 0;
            // type 2 starts from the given timestamp, and its response becomes the task result.
            top = (ThemeListData)themes.getData();
            // 返回 type 为 2 的主题列表
            return viewer.getThemeList(section.getFid(), 2, timestamp);
        }

        // The adapter's pinned list changes on the main thread only, where the list view reads it.
        private ThemeListData top;

        @Override
        protected void onPostExecute(Object data) {
            // mThemes is replaced only when the type 1 request returned a theme list; otherwise
            // the previous pinned themes stay.
            if(top!=null && top.getThemes()!=null){
            	mThemes.clear();
            	mThemes.addAll(top.getThemes());
            }
            handleResponse((ApiResponse) data);
        }

        @Override
        protected void onCancelRequest() {
            // 刷新列表状态
            mThemeAdapter.setThemes(mLoadedThemes);
            mThemeListView.setHasMore(mHasMore);
            // On cancel, a refresh ends the pull spinner and scrolls to the top, while load-more
            // ends only the footer spinner.
            if(refresh){
            	mThemeListView.onRefreshComplete();
            	mThemeListView.setSelection(0);
            }else{
            	mThemeListView.onGetMoreComplete();
            }
            if((mCurrentSection != null) && (mTopCount != 0 || !mLoadedThemes.isEmpty())){
            	mNoContentLayout.setVisibility(View.GONE);
            }else{
            	mNoContentLayout.setVisibility(View.VISIBLE);
            }
        }
        @Override
        protected void handleResponse(ApiResponse response) {
            // After the base handling, the list and spinner state are reset the same way as on
            // cancel, using whatever onSucceed may have updated.
            super.handleResponse(response);
            // 刷新列表状态
            mThemeAdapter.setThemes(mLoadedThemes);
            mThemeListView.setHasMore(mHasMore);
            if(refresh){
            	mThemeListView.onRefreshComplete();
            	mThemeListView.setSelection(0);
            }else{
            	mThemeListView.onGetMoreComplete();
            }
            if((mCurrentSection != null) && ((mTopCount != 0) || (!mLoadedThemes.isEmpty()))){
            	mNoContentLayout.setVisibility(View.GONE);
            }else{
            	mNoContentLayout.setVisibility(View.VISIBLE);
            }
        }
        @Override
        protected void onSucceed(ApiResponse response) {
            // A refresh empties mLoadedThemes before the new page is added, so the list holds only
            // the first page.
            if (refresh) {
                mLoadedThemes.clear();
            }
            // 只有刷新时，才更新板块
            if (refresh && mCurrentSection != section) {
                // Only a refresh switches the current board. Load-more is always started with
                // mCurrentSection, so it has nothing to switch.
                mCurrentSection = section;
            }
            ThemeListData allData = (ThemeListData)response.getData();
            if (allData != null) {
            	// 更新板块数据
            	mCurrentSection.setName(allData.getSectionName());
            	// The board's name, description and icon are overwritten with the values from the
            	// theme response. The pinned count is taken from the same response.
            	mCurrentSection.setDescription(allData.getSectionDescription());
            	mCurrentSection.setIconUrl(allData.getSectionIconUrl());
            	// 更新置顶数量
            	mTopCount = allData.getTopCount();
	            // 更新主题
	            List<Theme> themes = allData.getThemes();
	            // An empty page leaves mLastTimestamp unchanged. Otherwise it becomes the last
	            // theme's time divided by 1000, so a time of 98,765 gives 98. mHasMore compares
	            // the server total with everything loaded: a total of 45 with 40 loaded keeps
	            // load-more on, while 40 of 40 turns it off.
	            if (themes != null && !themes.isEmpty()) {
	                mLoadedThemes.addAll(themes);
	                // 保存最后一条数据的时间戳
	                mLastTimestamp = themes.get(themes.size() -1).getTime() / 1000L;
	            }
	            // 判断是否有更多数据
                mHasMore = (allData.getTotalCount() > mLoadedThemes.size());
            }
            // Redraws the title and the pinned bar after the board and the count have changed.
            updateTitle();
            updateTopCount(mTopCount);
        }
    }
    /**
     * 应用板块数据
     */
    private void applySectionData(SectionData data){
    	// mSections must be assigned before selectSection runs, because its custom-mode loop walks
    	// mSections rather than its argument.
    	mSections = data.getSections();
    	mCurrentSection = selectSection(mSections);
    }

    /**
     * Normal mode takes the first board. Custom mode takes the board whose fid equals the cached
     * default fid, or else the first board. Any other mode returns null, as does a null or empty
     * list.
     */
    private Section selectSection(List<Section> args){
    	if(args == null || args.isEmpty()){
     		return null;
     	}
     	Section section = null;
     	// 如果是普通模式
     	if("forum_show_normal".equals(mShowType)){
     		section = args.get(0);
     	}else if("forum_show_customer".equals(mShowType)){
     		// 如果是个性化模式
     		for(Section sect : mSections){
     			// The cached section data is read again on every iteration to get the default fid
     			// to compare against.
     			if(sect.getFid() == CacheManager.getInstance().getCachedSectionData(mContext).getDefaultFid()){
     				section = sect;
     				return section;
     			}
     		}
     		section = args.get(0);
     	}
    	return section;
    }

}
