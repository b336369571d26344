/*
 * Feeds a list widget one row per CountryCode, and each row shows that entry's country name.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag. It looks up the row
 * layout and its child ids by resource name at run time. setCountries swaps the backing list and
 * tells the widget to redraw.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.resource.ResourceHelper;

import java.util.ArrayList;

public final class CountryCodeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CountryCode> countries;
    private LayoutInflater inflater;
    
    /**
     * Caches a row's child views so the by-name id lookups and findViewById calls run only when
     * the row is first inflated.
     */
    static final class ViewHolder {
        RelativeLayout itemLayout;
        TextView countryText;
    }
    
    public CountryCodeAdapter(Context context,
            ArrayList<CountryCode> countries) {
        this.context = context;
        this.countries = countries;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final int getCount() {
        return countries.size();
    }

    @Override
    public final Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an id only matches its country while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        
        // A null convertView means the widget has no recycled row to offer, so a new row is
        // inflated and its holder is built once.
        if(view == null){
            // With a null root, layout parameters declared on the row's root element are not
            // applied when inflating.
            view = inflater.inflate(
                    ResourceHelper.getResourceId(context, "lib_item_country_code", "layout"), 
                    null
            );
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (RelativeLayout) view.findViewById(
                    ResourceHelper.getResourceId(context, "lib_country_code_item", "id"));
            viewHolder.countryText = (TextView) view.findViewById(
                    ResourceHelper.getResourceId(context, "lib_country", "id"));
            view.setTag(viewHolder);
        }else{
            // Recycled rows were tagged with their holder when first created, so this cast always
            // finds one.
            viewHolder = (ViewHolder) view.getTag();
        }
        
        String countryStr = this.countries.get(position).getCountryName();
        viewHolder.countryText.setText(countryStr);
        return view;
    }
    
    public final void setCountries(ArrayList<CountryCode> countries) {
        // The caller's list is kept by reference, so later changes to it show after the next
        // notify.
        this.countries = countries;
        notifyDataSetChanged();
    }
}
