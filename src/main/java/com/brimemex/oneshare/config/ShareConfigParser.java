/*
 * Builds the config map from the decrypted JSON root with exactly the three keys Weibo_AppKey,
 * Wechat_AppId and QQ_APPID, each item named after its key and holding the JSON string value.
 */
package com.brimemex.oneshare.config;

import android.content.Context;

import com.brimemex.oneshare.core.ShareConfigItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareConfigParser extends BaseConfigParser
{

    public ShareConfigParser(Context context, String secretKey)
    {
        super(context, secretKey);
    }

    @Override
    protected HashMap<String, ShareConfigItem> parseConfigs(JSONObject jsonObject) throws JSONException
    {
        HashMap<String, ShareConfigItem> configs = new HashMap<>(16);
        // getString throws JSONException when a key is absent, so one missing key fails the whole
        // load.
        configs.put("Weibo_AppKey", new ShareConfigItem("Weibo_AppKey", jsonObject.getString("Weibo_AppKey"), true));
        configs.put("Wechat_AppId", new ShareConfigItem("Wechat_AppId", jsonObject.getString("Wechat_AppId"), true));
        configs.put("QQ_APPID", new ShareConfigItem("QQ_APPID", jsonObject.getString("QQ_APPID"), true));
        return configs;
    }
}
