/*
 * Shows each country's name and code as one row of a list view. getView inflates the row layout,
 * which ResourceHelper finds by name, and keeps the row's views in a ViewHolder stored as the
 * view's tag, so a recycled row skips the lookups. setCountries swaps in a new list and makes the
 * attached list redraw.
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

public final class CountryNameCodeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CountryCode> countries;
	private LayoutInflater inflater;

	public CountryNameCodeAdapter(Context context, ArrayList<CountryCode> countries) {
		this.context = context;
		this.countries = countries;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names a row slot, not a country, and can point
		// elsewhere after setCountries.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is offered, so a row is built and its views are
		// looked up once.
		if (convertView == null) {
			convertView = inflater.inflate(ResourceHelper.getResourceId(context, "lib_item_country_code", "layout"), null);
			holder = new ViewHolder();
			holder.itemLayout = (RelativeLayout) convertView.findViewById(ResourceHelper.getResourceId(context, "lib_country_code_item", "id"));
			holder.countryName = (TextView) convertView.findViewById(ResourceHelper.getResourceId(context,
					"lib_country", "id"));
			holder.countryCode = (TextView) convertView.findViewById(ResourceHelper.getResourceId(context,
					"lib_country_code", "id"));
			// The tag carries the holder, so the else branch gets the same views back without
			// calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call because a recycled row still shows the previous country
		// until overwritten.
		String countryName = countries.get(position).getName();
		String countryCode = countries.get(position).getCode();

		holder.countryName.setText(countryName);
		holder.countryCode.setText(countryCode);

		return convertView;
	}

	public void setCountries(ArrayList<CountryCode> countries) {
		// The list is stored, not copied; notifyDataSetChanged makes the list view call getCount
		// and getView again over it.
		this.countries = countries;
		notifyDataSetChanged();
	}

	static final class ViewHolder {
		TextView countryName, countryCode;
		RelativeLayout itemLayout;
	}
}
