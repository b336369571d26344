/*
 * Renders one chat message row that has send-status icons, inflated into this RelativeLayout by
 * initLayout. bind fills in the nickname (group sessions only), the time, the content and the
 * avatar. It routes resend taps and long presses back to the owning MessageListAdapter, so the row
 * must be used with that adapter. The message's status code chooses which of the two status icons,
 * if any, is visible.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.annotation.ContentView;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.net.ImageLoader;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.theme.UserProfileFragment;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@ContentView
public class MessageMeToOtherLayout extends RelativeLayout implements MessageItemView {
    @ViewId(name = "lib_user_nickname", type = "id")
    protected TextView nicknameView;

    @ViewId(name = "lib_message_content", type = "id")
    protected TextView contentView;

    @ViewId(name = "lib_message_linearlayout", type = "id")
    protected LinearLayout messageContainer;

    @ViewId(name = "lib_message_time", type = "id")
    protected TextView timeView;

    @ViewId(name = "lib_message_account_avatar", type = "id")
    protected ImageView avatarView;

    @ViewId(name = "lib_message_refresh", type = "id")
    protected ImageView refreshIcon;

    @ViewId(name = "lib_message_resend_image_view", type = "id")
    protected ImageView resendIcon;

    /**
     * Formats the epoch milliseconds from getTime to the minute, in the default locale and time
     * zone.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    protected Context context;

    public MessageMeToOtherLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    protected void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with this as the root, so the item views become children of this layout before
        // injection.
        View view = inflater.inflate(ResourceHelper.getLayoutId(context, "lib_item_message_me_to_other"), this);
        ViewInjector.injectView(this, view);
    }

    @Override
    public void bind(Session session, final Message message, boolean forceReload, final BaseAdapter adapter) {
        // Session type 2 shows the sender's nickname; any other type or a null session hides and
        // clears it, so a reused row keeps no old name.
        if (session != null && session.getSessionType() == 2) {
            nicknameView.setVisibility(VISIBLE);
            nicknameView.setText(message.getNick());
        } else {
            nicknameView.setVisibility(GONE);
            nicknameView.setText("");
        }
        timeView.setText(dateFormat.format(new Date(message.getTime())));
        contentView.setText(message.getContent());
        
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a pressAvatar event tagged with this class name, then opens the profile of
                // the message's sender with friendSource -1.
                HashMap<String,String> uidParams = ResourceHelper.buildUidParams(context);
                uidParams.put("loc","MessageMeToOtherLayout");
                Analytics.getInstance().onEvent(context, "pressAvatar", uidParams); 
                Intent i = ActivityContainer.createIntent(context, UserProfileFragment.class);
                i.putExtra("friendSource", -1);
                i.putExtra("uid", message.getUserId());
                context.startActivity(i);
            }
        });
        
        ImageLoader.getInstance(context).showHead(avatarView, message.getAvatar(), forceReload);

        resendIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MessageListAdapter) adapter).performResend(message);
            }
        });

        // The cast assumes the adapter is a MessageListAdapter; returning false leaves the long
        // press unconsumed.
        messageContainer.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((MessageListAdapter) adapter).performLongClick(message);
                return false;
            }
        });

        // -1 (new), 0 (sent) and unknown codes hide both icons, so only failed and sending
        // messages show one.
        switch (message.getStatus()) {
            case -1:
                hideStatusIcons();
                break;
            case 0:
                hideStatusIcons();
                break;
            case 1:
                // failed: offer resend
                refreshIcon.setVisibility(GONE);
                resendIcon.setVisibility(VISIBLE);
                break;
            case 2:
                // sending
                refreshIcon.setVisibility(VISIBLE);
                resendIcon.setVisibility(GONE);
                break;
            default:
                hideStatusIcons();
                break;
        }
    }

    private void hideStatusIcons() {
        refreshIcon.setVisibility(GONE);
        resendIcon.setVisibility(GONE);
    }

}
