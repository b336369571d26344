/*
 * Handles a pick in the area-code popup list. It copies the chosen country's code, id and name
 * onto the fragment, refreshes the country label and ID hint, closes the popup, and logs the
 * chosen area id with the user's uid parameters.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;
import android.widget.AdapterView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.resource.ResourceHelper;

import java.util.HashMap;

final class CountryItemClickListener implements AdapterView.OnItemClickListener {
    final RealNameAuthFragment fragment;

    CountryItemClickListener(RealNameAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no country list there is nothing to index, so the pick is ignored and the popup
        // stays open.
        if (fragment.countryList == null) {
            return;
        }
        // update the selected country if a different one was chosen
        if (!fragment.countryList.get(position).getId().equals(fragment.countryId)) {
            fragment.countryCode = fragment.countryList.get(position).getCode();
            fragment.countryId = fragment.countryList.get(position).getId();
            fragment.countryName = fragment.countryList.get(position).getName();
        }
        // Runs even when the same country is picked again; the fields are then unchanged and only
        // the label and hint are rewritten.
        fragment.applyCountry();

        fragment.popupWindow.hidePopupWindow();
        HashMap<String, String> params = ResourceHelper.buildUidParams(fragment.mContext);
        params.put("areaCode", fragment.countryId);
        Analytics.getInstance().trackEvent(fragment.mContext, "clickPhoneCodeButton", params);
    }
}
