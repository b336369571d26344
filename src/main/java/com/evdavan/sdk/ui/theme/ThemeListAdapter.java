/*
 * Maps themes onto rows of the lib_item_theme layout, optionally preceded by a second pinned list.
 * mExpanded controls whether the pinned list counts at all: when it is false, getCount and getItem
 * see only the normal themes. Row views are recycled, and every field, including the selected
 * state and the tag, is rewritten for each position.
 */
package com.evdavan.sdk.ui.theme;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.resource.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表适配器：展开时置顶帖排在普通帖前面；每行以 lib_tag_key 带着它的帖子
 */
public class ThemeListAdapter<T extends Theme> extends BaseAdapter {

    private final Context mContext;
    private List<T> mThemes;
    /**
     * Held by reference and never replaced, so callers refill this list in place and then notify.
     */
    private final List<T> mPinnedThemes;
    private boolean mExpanded;

    public ThemeListAdapter(Context context, List<T> themes) {
        this(context, themes, new ArrayList<T>());
    }

    public ThemeListAdapter(Context context, List<T> themes, List<T> pinnedThemes) {
        mContext = context;
        mThemes = themes;
        mPinnedThemes = pinnedThemes;
    }

    public void setThemes(List<T> themes) {
        mThemes = themes;
        notifyDataSetChanged();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        // Does not notify the list. The caller must call notifyDataSetChanged before the row count
        // changes on screen.
        mExpanded = expanded;
    }

    private int pinnedCount() {
        return mExpanded ? mPinnedThemes.size() : 0;
    }

    @Override
    public int getCount() {
        // For example, 3 pinned and 10 normal themes give 13 rows when expanded and 10 when
        // collapsed. A null normal list counts as 0.
        return pinnedCount() + (mThemes == null ? 0 : mThemes.size());
    }

    @Override
    public T getItem(int position) {
        int pinned = pinnedCount();
        // With 3 pinned rows shown, position 4 maps to index 1 of mThemes.
        return position < pinned ? mPinnedThemes.get(position) : mThemes.get(position - pinned);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceHelper.getResourceId(mContext, "lib_item_theme", "layout"), parent, false);
        }
        T theme = getItem(position);
        TextView title = (TextView) convertView.findViewById(ResourceHelper.getResourceId(mContext, "lib_theme_title", "id"));
        TextView author = (TextView) convertView.findViewById(ResourceHelper.getResourceId(mContext, "lib_theme_author", "id"));
        TextView time = (TextView) convertView.findViewById(ResourceHelper.getResourceId(mContext, "lib_theme_time", "id"));
        TextView replies = (TextView) convertView.findViewById(ResourceHelper.getResourceId(mContext, "lib_theme_reply_count", "id"));
        title.setText(theme.getTitle());
        // Selected marks pinned rows so the layout can style them differently. Setting it on every
        // bind keeps recycled rows from showing a stale state.
        title.setSelected(position < pinnedCount());
        author.setText(theme.getAuthorName());
        time.setText(DateFormat.format("yyyy-MM-dd HH:mm", theme.getTime()));
        replies.setText(String.valueOf(theme.getReplyCount()));
        // The key is a resource id, which View.setTag(int, Object) requires.
        convertView.setTag(ResourceHelper.getResourceId(mContext, "lib_tag_key", "id"), theme);
        return convertView;
    }
}
