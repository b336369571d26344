package com.evdavan.sdk.ui.theme;

/**
 * 打开帖子时加载帖子和第一页回复
 */
final class LoadThemeTask extends ThemeDetailFragment.ReplyLoadTask {

    LoadThemeTask(ThemeDetailFragment outer) {
        outer.super();
    }

    @Override
    void onReplyLoaded() {
    }
}
