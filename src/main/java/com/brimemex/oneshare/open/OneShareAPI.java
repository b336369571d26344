/*
 * Entry point of the share library, held as a single enum instance. init builds a config file name
 * from the identifier, has ShareConfigParser load that file from the given path and hands the
 * parsed configs to PlatformLoader. share parks the action in ShareDispatcher and then starts
 * OneShareActivity, so init is expected to run before share.
 */
package com.brimemex.oneshare.open;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.brimemex.oneshare.config.ShareConfigParser;
import com.brimemex.oneshare.core.OneShareActivity;
import com.brimemex.oneshare.core.PlatformLoader;
import com.brimemex.oneshare.core.ShareDispatcher;

import org.json.JSONException;

/**
 * Class Name: OneShareAPI
 * <p>
 * 分享API调用入口
 */

public enum OneShareAPI {

    INSTANCE;

    private static final String TAG = "OneShareAPI";
    /**
     * %1s formats the identifier with a minimum width of one, so identifier "demo" gives
     * "_demo_share.config".
     */
    private static final String SUFFIX_CONFIG_NAME = "_%1s_share.config";

    /**
     * OneShare初始化操作
     *
     * @param activity         当前Activity
     * @param shareIdentifier  分享IdentifierId
     * @param shareConfigPath  分享Config配置文件路径
     */
    public void init(Activity activity, String shareIdentifier, String shareConfigPath) {
        ShareConfigParser shareConfigParser = new ShareConfigParser(activity, shareConfigPath);
        String targetConfigName = String.format(SUFFIX_CONFIG_NAME, shareIdentifier);
        // Any failure is only logged and not rethrown; if loadConfig throws, setConfigs is never
        // called.
        try {
            shareConfigParser.loadConfig(targetConfigName);
            PlatformLoader.setConfigs(shareConfigParser.getConfigs());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "OneShare not support");
        }
    }

    public void share(final ShareAction action, final Context context) {
        // The action must be stored first, because actionStart receives only the context and the
        // dispatcher is where the action is handed over.
        ShareDispatcher.INSTANCE.setShareAction(action);
        OneShareActivity.actionStart(context);
    }
}
