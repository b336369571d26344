/*
 * A frame that stacks the menu's message button under a small "new" dot. The button's click opens
 * the message screen, or the login flow when there is no current account, and a toast is shown
 * instead if channel info cannot be ensured. getNewDot hands out the dot, so its visibility is
 * left to the caller.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;

public final class MessageButtonLayout extends FrameLayout {

	private Context context;
	private Button messageButton;
	private View newDot;

	public MessageButtonLayout(Context context) {
		super(context);
		this.context = context;

		messageButton = new Button(context);
		// Width 50 and the top padding of 3 are raw pixels, matching KefuButton; the icon is drawn
		// above the text.
		this.messageButton.setWidth(50);
		this.messageButton.setHeight(LayoutParams.MATCH_PARENT);
		this.messageButton.setPadding(0, 3, 0, 0);
		this.messageButton.setCompoundDrawablesWithIntrinsicBounds(0, ResourceHelper.getDrawableId(context, "lib_floatview_message_selector"), 0, 0);
		this.messageButton.setText(ResourceHelper.getString(context, "FloatView_Btn_Message"));
		this.messageButton.setTextSize(10f);
		this.messageButton.setTextColor(context.getResources().getColorStateList(
				ResourceHelper.getColorId(context, "lib_floatview_textcolor_selector")));
		this.messageButton.setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
		
		this.messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMessage();
			}
		});
		
		newDot = new View(context);
		// The dot is 4 × 4 px, pinned to the top-right with a 4 px top margin and a 40 px right
		// margin, so it sits near the button's icon rather than at the frame's corner.
		FrameLayout.LayoutParams dotlp = new FrameLayout.LayoutParams(4, 4);
		dotlp.setMargins(0, 4, 40, 0);
		dotlp.gravity = Gravity.RIGHT;
		newDot.setLayoutParams(dotlp);
		newDot.setBackgroundResource(ResourceHelper.getDrawableId(context, "lib_floatview_message_new"));
		
		// Order matters in a FrameLayout: the dot is added last so it draws on top of the button.
		this.addView(messageButton);
		this.addView(newDot);
	}

	public void openMessage() {
		Context ctx = getContext().getApplicationContext();
		Account account = CorePlatform.getInstance().getCurrentAccount(ctx);
		if (account == null) {
			EvdavanPlatform.getInstance().loginForGame(context);
		} else {
			if (!CorePlatform.getInstance().ensureChannelInfo(ctx)) {
				Toast.makeText(ctx, ResourceHelper.getString(ctx, "lib_init_app_error"), Toast.LENGTH_LONG).show();
				return;
			}
			// The "pressMessage" analytics event is recorded only after the screen is started, so
			// login redirects and channel errors are not counted.
			getContext().startActivity(
					ActivityContainer.getMessageIntent(getContext()));
			
			// 记录分析报告数据统计点
			Analytics.getInstance();
			Analytics.onEvent(context,
					"pressMessage",
					ResourceHelper.buildUidParams(context));
		}
	}

	public View getNewDot() {
		return newDot;
	}

}
