/*
 * Feeds a list of saved accounts to an Android list widget, inflating one row layout per item and
 * reusing rows through a holder stored in each row's tag. Each row shows either an add-account
 * panel or the account's name, last login time and platform icon with a delete button. A delete
 * tap is logged as an analytics event and handed to the listener set through setOnDeleteListener,
 * which has to be set before any row is tapped. setAccounts swaps the backing list and redraws the
 * rows.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.resource.ResourceHelper;

import java.util.List;

public final class AccountListAdapter extends BaseAdapter {

    private Context context;
    private List<Account> accounts;
    private LayoutInflater inflater;
    private OnDeleteListener deleteListener;

    public AccountListAdapter(Context context, List<Account> list) {
        this.context = context;
        this.accounts = list;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Keeps the given list reference as is, then notifyDataSetChanged makes the attached widget
     * call getCount and getView again.
     */
    public final void setAccounts(List<Account> list) {
        this.accounts = list;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the widget shows no rows.
        if (accounts != null && accounts.size() != 0) {
            return accounts.size();
        } else {
            return 0;
        }
    }

    @Override
    public final Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The view lookups run only when a new row is inflated; a recycled row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            // The layout and every view id are found by resource name at run time through
            // ResourceHelper, not through compiled constants.
            convertView = inflater.inflate(ResourceHelper.getResourceId(context, "lib_item_myaccount", "layout"), null);
            holder = new ViewHolder();
            holder.area = (RelativeLayout) convertView.findViewById(ResourceHelper.getResourceId(context, "lib_account_item_area", "id"));
            holder.name = (TextView) convertView.findViewById(ResourceHelper.getResourceId(context, "lib_name", "id"));
            holder.loginTime = (TextView) convertView.findViewById(ResourceHelper.getResourceId(context, "lib_login_time", "id"));
            holder.nickname = (TextView) convertView.findViewById(ResourceHelper.getResourceId(context, "lib_login_nickname", "id"));
            holder.delete = (LinearLayout) convertView.findViewById(ResourceHelper.getResourceId(context, "lib_delete", "id"));
            holder.platformTip = (ImageView) convertView.findViewById(ResourceHelper.getResourceId(context, "lib_platform_tip", "id"));
            holder.addAccount = (LinearLayout) convertView.findViewById(ResourceHelper.getResourceId(context, "lib_account_add", "id"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Account account = accounts.get(position);
        // A recycled row may have shown either variant before, so both branches set the visibility
        // of both panels. For example, a row last used for an account and now bound to the
        // create-new entry gets its account area hidden and its add panel shown.
        if (account != null && account.isCreateNew()) {
            holder.area.setVisibility(View.GONE);
            holder.addAccount.setVisibility(View.VISIBLE);
        } else {
            holder.area.setVisibility(View.VISIBLE);
            holder.addAccount.setVisibility(View.GONE);

            ResourceHelper.bindAccountName(holder.name, holder.nickname, account);
            ResourceHelper.bindLastLoginTime(holder.loginTime, account);
            ResourceHelper.setPlatformIcon(context, holder.platformTip, account);
            // A fresh listener is set on every bind so the captured position matches this row's
            // current item. The account is read from the list at tap time, so after setAccounts it
            // is whatever sits at that index in the new list.
            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    Analytics.getInstance().trackEvent(context, "clickDeleteTokenButton", ResourceHelper.buildEmptyParams());
                    Account acc = accounts.get(position);
                    deleteListener.onAccountDelete(acc);
                }
            });
        }

        return convertView;
    }

    /**
     * Holds a row's child views so each row looks them up only once.
     */
    final static class ViewHolder {
        RelativeLayout area;
        TextView name;
        TextView nickname;
        TextView loginTime;
        LinearLayout delete;
        ImageView platformTip;
        LinearLayout addAccount;
    }

    /**
     * Receives the account whose delete button was tapped; the adapter does not remove it from the
     * list itself.
     */
    public interface OnDeleteListener {
        void onAccountDelete(Account account);
    }

    public final void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }
}
