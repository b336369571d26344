// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 4.x, no longer published):
// hands a message to the Weibo app by intent; the app answers by starting the sharing activity
// again with a result intent (onNewIntent), which doResultIntent turns into WbShareCallback calls.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    /** Extras of the share intent. */
    public static final String EXTRA_APP_KEY = "weibo_app_key";
    public static final String EXTRA_CALLER = "weibo_caller";
    public static final String EXTRA_TITLE = "weibo_title";
    public static final String EXTRA_DESCRIPTION = "weibo_description";
    public static final String EXTRA_IDENTIFY = "weibo_identify";
    public static final String EXTRA_TEXT = "weibo_text";
    public static final String EXTRA_IMAGE_DATA = "weibo_image_data";
    public static final String EXTRA_IMAGE_PATH = "weibo_image_path";
    public static final String EXTRA_ACTION_URL = "weibo_action_url";
    public static final String EXTRA_THUMB_DATA = "weibo_thumb_data";
    /** Extra of the result intent, one of the RESULT_ values. */
    public static final String EXTRA_RESULT = "weibo_result";
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    private final Activity activity;
    private String appKey;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        appKey = WbSdk.getAuthInfo() == null ? null : WbSdk.getAuthInfo().getAppKey();
        return appKey != null;
    }

    /**
     * clientOnly is ignored in this stub, which always starts the Weibo app by intent. The SDK,
     * given false, falls back to sharing through a web page when the app is missing or too old.
     * This stub's startActivity throws ActivityNotFoundException instead.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        BaseMediaObject object = message.mediaObject;
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WbSdk.WEIBO_PACKAGE);
        intent.putExtra(EXTRA_APP_KEY, appKey);
        intent.putExtra(EXTRA_CALLER, activity.getComponentName());
        intent.putExtra(EXTRA_TITLE, object.title);
        intent.putExtra(EXTRA_DESCRIPTION, object.description);
        intent.putExtra(EXTRA_IDENTIFY, object.identify);
        if (object instanceof TextObject) {
            intent.setType("text/plain").putExtra(EXTRA_TEXT, ((TextObject) object).text);
        } else if (object instanceof ImageObject) {
            intent.setType("image/*");
            intent.putExtra(EXTRA_IMAGE_DATA, ((ImageObject) object).imageData);
            intent.putExtra(EXTRA_IMAGE_PATH, ((ImageObject) object).imagePath);
        } else if (object instanceof WebpageObject) {
            intent.setType("text/plain");
            intent.putExtra(EXTRA_ACTION_URL, ((WebpageObject) object).actionUrl);
            intent.putExtra(EXTRA_THUMB_DATA, ((WebpageObject) object).thumbData);
        }
        activity.startActivity(intent);
    }

    /**
     * An intent without a Weibo result is not an answer and is ignored.
     */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_OK:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
