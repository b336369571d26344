/*
 * A wider menu button with the same kefu flow as KefuButton: login when there is no current
 * account, an error toast when channel info cannot be ensured, and otherwise a web page from
 * getKefuUrl with the account and FloatView.KEFUINFO ids. It is sized in dp (75 × 36), draws its
 * icon left of a single centred line of text, and sets the icon gap and left padding in dp.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.util.DensityUtil;

public final class KefuButtonLarge extends Button {

	private Context context;

	public KefuButtonLarge(Context context) {
		super(context);
		this.context = context;
		this.setWidth(DensityUtil.dp(context, 75));
		this.setHeight(DensityUtil.dp(context, 36));
		this.setCompoundDrawablesWithIntrinsicBounds(
				ResourceHelper.getDrawableId(context, "lib_floatview_kefu_selector"), 0, 0, 0);
		this.setText(ResourceHelper.getString(context, "FloatView_Btn_Kefu"));
		this.setTextSize(10f);
		this.setSingleLine();
		this.setGravity(Gravity.CENTER);
		this.setCompoundDrawablePadding(DensityUtil.dp(context, 2));
		this.setTextColor(context.getResources().getColorStateList(
				ResourceHelper.getColorId(context, "lib_floatview_textcolor_selector")));
		this.setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
		this.setPadding(DensityUtil.dp(context, 8), 0, 0, 0);

		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openKefu();
			}
		});
	}

	/**
	 * Same steps as KefuButton.openKefu: the application context serves the lookups and the toast,
	 * and the constructor context starts the login.
	 */
	public void openKefu() {

		Context ctx = getContext().getApplicationContext();
		ApiClient apiClient = new ApiClient(ctx);
		Account account = CorePlatform.getInstance().getCurrentAccount(ctx);
		if (account == null) {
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
