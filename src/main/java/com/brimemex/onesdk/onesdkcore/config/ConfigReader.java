package com.brimemex.onesdk.onesdkcore.config;

import android.content.Context;

import com.brimemex.onesdk.onesdkcore.param.Param;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the channel config, a plain JSON asset, and lets the channel pick its settings from it.
 */
public abstract class ConfigReader {

    /** The asset that holds the channel's settings. */
    public static final String CHANNEL_CONFIG_ASSET = "onesdk_channel_config.json";

    private final Context context;

    public ConfigReader(Context context) {
        this.context = context;
    }

    public abstract HashMap<String, Param> readChannelInitParams(JSONObject config);

    public abstract HashMap<String, Param> readChannelLoginParams(JSONObject config);

    public abstract HashMap<String, Param> readChannelPayParams(JSONObject config);

    /** The channel's init settings, read from the config asset. */
    public final HashMap<String, Param> readInitConfig() throws IOException, JSONException {
        return readChannelInitParams(readConfig());
    }

    private JSONObject readConfig() throws IOException, JSONException {
        InputStream in = context.getAssets().open(CHANNEL_CONFIG_ASSET);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            in.close();
        }
    }
}
