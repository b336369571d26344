/*
 * A compact menu button that opens the kefu web page. A user with no current account is sent to
 * the login flow. A logged-in user gets a URL built from their id and token plus the app, channel,
 * server and role ids in FloatView.KEFUINFO. If channel info cannot be ensured, a long toast is
 * shown and nothing opens.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;

public final class KefuButton extends Button {

	private Context context;

	public KefuButton(Context context) {
		super(context);
		this.context = context;
		// Width 50 and the top padding of 3 are raw pixels; the icon is drawn above the text.
		this.setWidth(50);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setPadding(0, 3, 0, 0);
		this.setCompoundDrawablesWithIntrinsicBounds(0, ResourceHelper.getDrawableId(context, "lib_floatview_kefu_selector"), 0, 0);
		this.setText(ResourceHelper.getString(context, "FloatView_Btn_Kefu"));
		this.setTextSize(10f);
		this.setTextColor(context.getResources().getColorStateList(
				ResourceHelper.getColorId(context, "lib_floatview_textcolor_selector")));
		this.setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));

		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openKefu();
			}
		});
	}

	public void openKefu() {

		// The application context is used for the account lookup, the API client and the toast,
		// while the activity is started from the view's own context.
		Context ctx = getContext().getApplicationContext();
		ApiClient apiClient = new ApiClient(ctx);
		Account account = CorePlatform.getInstance().getCurrentAccount(ctx);
		if (account == null) {
			// Login is started with the context passed to the constructor.
			EvdavanPlatform.getInstance().loginForGame(context);
		} else {
			if (!CorePlatform.getInstance().ensureChannelInfo(ctx)) {
				Toast.makeText(ctx, ResourceHelper.getString(ctx, "lib_init_app_error"), Toast.LENGTH_LONG).show();
				return;
			}
			// Appending "" turns the numeric user id into the string getKefuUrl takes.
			String url = apiClient.getKefuUrl(account.getUserId() + "", account.getToken(),
					FloatView.KEFUINFO.getAppId(), FloatView.KEFUINFO.getChannelId(), FloatView.KEFUINFO
							.getServerId(), FloatView.KEFUINFO.getRoleId());
			getContext().startActivity(ActivityContainer.getWebIntent(getContext(), url));
		}
	}

}
