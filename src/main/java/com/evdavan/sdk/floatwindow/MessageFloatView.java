/*
 * Builds the message entry of the floating menu: a transparent icon-and-text button with a small
 * dot layered at its top-right corner, which is exposed to callers through getNewMessageDot. A tap
 * first checks that a user is logged in and that channel info can be ensured. Only then does it
 * open the message screen and log an analytics event. A failed check either starts login or shows
 * a toast, and then stops.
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
import com.evdavan.sdk.util.DensityUtil;

public final class MessageFloatView extends FrameLayout {

    private Context context;
    private Button messageButton;
    private View newMessageDot;

    public MessageFloatView(Context context) {
        super(context);
        this.context = context;
        messageButton = new Button(context);
        messageButton.setWidth(DensityUtil.dpToPx(context, 75));
        messageButton.setHeight(DensityUtil.dpToPx(context, 36));
        messageButton.setCompoundDrawablesWithIntrinsicBounds(
                ResourceHelper.getDrawableId(context, "lib_floatview_message_selector"), 0, 0, 0);
        messageButton.setText(ResourceHelper.getString(context, "FloatView_Btn_Message"));
        messageButton.setTextSize(10);
        messageButton.setSingleLine();
        messageButton.setGravity(Gravity.CENTER);
        messageButton.setCompoundDrawablePadding(DensityUtil.dpToPx(context, 2));
        messageButton.setTextColor(context.getResources().getColorStateList(
                ResourceHelper.getColorId(context, "lib_floatview_textcolor_selector")));
        messageButton.setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
        messageButton.setPadding(DensityUtil.dpToPx(context, 8), 0, 0, 0);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onMessageClick();
            }
        });

        newMessageDot = new View(context);
        // The dot's 4 by 4 size and its top margin of 5 are raw pixels, while the right margin of
        // 12 goes through dpToPx. Gravity RIGHT pins the dot to the frame's right edge, inset by
        // that margin.
        int size = 4;
        LayoutParams params = new LayoutParams(size, size);
        int maxTopMargin = 5;
        int maxRightMargin = 12;
        params.setMargins(0, maxTopMargin, DensityUtil.dpToPx(context, maxRightMargin), 0);
        params.gravity = Gravity.RIGHT;
        newMessageDot.setLayoutParams(params);
        newMessageDot.setBackgroundResource(ResourceHelper.getDrawableId(context, "lib_floatview_message_new"));

        // The dot is added last so that the frame draws it above the button.
        this.addView(messageButton);
        this.addView(newMessageDot);
    }

    public void onMessageClick() {
        // The account and channel checks use the application context, while login and the activity
        // launch use the view's context.
        Context context1 = getContext().getApplicationContext();
        Account account = CorePlatform.getInstance().getCurrentAccount(context1);
        if (account == null) {
            EvdavanPlatform.getInstance().loginForGame(context);
            return;
        }
        if (!CorePlatform.getInstance().ensureChannelInfo(context1)) {
            Toast.makeText(context1, ResourceHelper.getString(context1, "lib_init_app_error"), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // The event is logged only after the screen has been launched, so clicks that end in login
        // or in the error toast are not counted.
        getContext().startActivity(ActivityContainer.createIntent(getContext()));
        Analytics.init();
        Analytics.trackEvent(context, "pressMessage", ResourceHelper.buildUidParams(context));
    }

    public View getNewMessageDot() {
        return newMessageDot;
    }

}
