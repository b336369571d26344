/*
 * Loads a config file from the app's assets, decrypts it and hands the resulting JSON to a
 * subclass that turns it into a map of named ShareConfigItem values. loadConfig drives the chain:
 * readAsset finds and reads the text, parseConfig decrypts it and stores the map built by
 * parseConfigs for getConfigs. getConfigs returns null until a load produces a map. Read errors
 * are printed and treated as no file, while JSON errors propagate out of loadConfig.
 */
package com.brimemex.oneshare.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brimemex.oneshare.core.ShareConfigItem;
import com.brimemex.oneshare.image.CryptoUtils;
import com.brimemex.oneshare.image.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConfigParser
{

    private HashMap<String, ShareConfigItem> configs;
    private Context                          context;
    private String                           secretKey;


    BaseConfigParser(Context context, String secretKey)
    {
        this.context = context;
        this.secretKey = secretKey;
    }

    private String readAsset(String filePath)
    {
        String fileStr = null;

        try
        {
            // Only the root of the assets folder is listed, and a name matches when it ends with
            // filePath, so "config.dat" also matches "share_config.dat"; the first match in
            // listing order is read.
            String[] list = context.getAssets().list("");
            if(null != list)
            {
                for(String file : list)
                {
                    if(file.endsWith(filePath))
                    {
                        InputStream inputStream = context.getAssets().open(file);
                        fileStr = StreamUtils.readStreamToString(inputStream);
                        break;
                    }
                }
            }

        } catch(IOException e)
        {
            e.printStackTrace();
        }

        return fileStr;
    }

    private void parseConfig(String fileStr) throws JSONException
    {
        String fileRaw;

        // Null or empty text stops here, so configs keeps its earlier value, which is null if
        // nothing was loaded before.
        if(TextUtils.isEmpty(fileStr))
        {
            Log.d("ConfigParser", "preDecode = NUll");
            return;
        }
        Log.d("ConfigParser", "File str: " + fileStr);

        fileRaw = decrypt(fileStr);
        Log.d("ConfigParser", "File raw: " + fileRaw);

        configs = parseConfigs(new JSONObject(fileRaw));

    }

    /**
     * secretKey must hold at least 16 characters or substring throws
     * StringIndexOutOfBoundsException; a 20-character key uses characters 4 to 19.
     */
    private String decrypt(String preDecode)
    {
        // 使用密钥的最后16个字符解密
        String key = secretKey.substring(secretKey.length() - 16, secretKey.length());
        return CryptoUtils.decrypt(CryptoUtils.decode(preDecode), key);
    }

    public HashMap<String, ShareConfigItem> getConfigs()
    {
        return configs;
    }

    protected abstract HashMap<String, ShareConfigItem> parseConfigs(JSONObject jsonObject) throws JSONException;

    public void loadConfig(String filePath) throws JSONException
    {
        String resource = readAsset(filePath);
        parseConfig(resource);
    }
}
