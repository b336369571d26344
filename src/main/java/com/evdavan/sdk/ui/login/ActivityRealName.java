/*
 * Hosts RealNameAuthFragment. Both starters put the source and the before-login flag into its
 * arguments. startWithOptions also adds the force-real-name flag, the login way and the platform
 * tag, and it takes the login flag from the caller, while start always passes true.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.os.Bundle;

import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseActivity;

/**
 * 实名认证界面宿主
 */
public class ActivityRealName extends BaseActivity {

    public static void start(Context context, boolean finish, String from) {
        Bundle args = new Bundle();
        args.putString("source", from);
        // The parameter named finish is the value stored as EXTRA_IS_BEFORE_LOGIN.
        args.putBoolean("EXTRA_IS_BEFORE_LOGIN", finish);
        launch(context, ActivityRealName.class, RealNameAuthFragment.class, args, true);
    }

    public static void startWithOptions(Context context, boolean fromAccount, boolean normalLogin, String from,
                                        boolean forceRealName, String tips, String platformTag) {
        Bundle args = new Bundle();
        args.putString("source", from);
        args.putBoolean("EXTRA_IS_BEFORE_LOGIN", fromAccount);
        args.putBoolean("extra_wether_force_realname", forceRealName);
        args.putString(ResourceHelper.KEY_LOGIN_WAY, tips);
        args.putString(ResourceHelper.KEY_LOGIN_PLATFORM, platformTag);
        launch(context, ActivityRealName.class, RealNameAuthFragment.class, args, normalLogin);
    }
}
