/*
 * Builds intents that open ActivityContainer, which through BaseActivity shows the fragment class
 * stored under EXTRA_FRAGMENT_CLAZZ and passes the intent's other extras to it as arguments.
 * Helpers add the extras for a web page, the message list and a post detail. Several public
 * methods are aliases that forward to the same builder.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.bean.Section;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.ui.message.MessageCenterFragment;
import com.evdavan.sdk.ui.theme.ThemeDetailFragment;

/**
 * 通用Fragment容器：Intent的extras成为Fragment的参数
 */
public class ActivityContainer extends BaseActivity {

    public static Intent buildIntent(Context context, Class<?> fragmentClass) {
        Intent intent = new Intent(context, ActivityContainer.class);
        intent.putExtra(EXTRA_FRAGMENT_CLAZZ, fragmentClass);
        // A context that is not an Activity has no task to start into, so NEW_TASK is added; when
        // started from an Activity the screen joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        return buildIntent(context, fragmentClass);
    }

    public static Intent a(Context context, Class<?> fragmentClass) {
        return buildIntent(context, fragmentClass);
    }

    /**
     * 网页
     */
    public static Intent buildIntent(Context context, String url) {
        Intent intent = buildIntent(context, GameSupportWebviewFragment.class);
        // These are the keys GameSupportWebviewFragment reads: the URL to load, and true so the
        // page's own title fills the title bar when no fixed title is given.
        intent.putExtra("extra_url_to_load", url);
        intent.putExtra("extra_wether_show_web_title", true);
        return intent;
    }

    public static Intent getWebIntent(Context context, String url) {
        return buildIntent(context, url);
    }

    /**
     * 消息列表
     */
    public static Intent getMessageIntent(Context context) {
        return buildIntent(context, MessageCenterFragment.class);
    }

    public static Intent createIntent(Context context) {
        return getMessageIntent(context);
    }

    /**
     * 帖子详情
     */
    public static Intent createThemeIntent(Context context, Section section, Theme theme) {
        Intent intent = buildIntent(context, ThemeDetailFragment.class);
        // Section and Theme become ThemeDetailFragment's arguments under "subject" and "theme".
        intent.putExtra("subject", section);
        intent.putExtra("theme", theme);
        return intent;
    }
}
