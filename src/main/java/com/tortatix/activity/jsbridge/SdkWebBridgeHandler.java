/*
 * Receives messages from the web page over the bridge named "sdkweb", parses each one into an info
 * object and routes it by its funcname to a single ActionDispatcher call, handing over the
 * responder so the dispatcher can answer the page. Calls that need an Android context get it from
 * the inherited activityProvider, and share, getUserMes and custom also receive the shared
 * BridgeConfig listener. Activity results go straight to the dispatcher, so flows that start
 * another activity can finish there. A funcname that matches nothing is answered with the error
 * JSON for code -1.
 */
package com.tortatix.activity.jsbridge;

import android.content.Intent;

import com.brimemex.tool.console.log.PLog;
import com.tortatix.activity.action.ActionDispatcher;
import com.tortatix.activity.manager.ErrorMessageManager;
import com.tortatix.activity.models.AjaxInfo;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.BaseInfoParser;
import com.tortatix.activity.models.CustomInfo;
import com.tortatix.activity.models.LogInfo;
import com.tortatix.activity.models.ShareInfo;
import com.tortatix.jsbridge.JsResponder;

/**
 * Handles one bridge; the name returned below is what the page uses to reach it.
 */
final class SdkWebBridgeHandler extends BaseBridge {
    @Override
    protected String getBridgeName() {
        return "sdkweb";
    }

    @Override
    protected void onMessage(String data, JsResponder responder) {
        // Logs the raw payload before parsing, so a message the parser rejects still shows up in
        // the log.
        PLog.d("data: " + data);
        handleMessage(data, responder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started by pickers or uploads arrive here and go to the same
        // dispatcher that started them.
        ActionDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void handleMessage(String data, JsResponder responder) {
        // The casts further down rely on the parser returning the subclass that matches funcname,
        // e.g. an AjaxInfo for "ajax" and a ShareInfo for "share".
        BaseInfo info = BaseInfoParser.parse(data);
        PLog.d(info.toString() + "-" + info.getFuncname());
        if (matchesFuncname(info, "ajax")) {
            AjaxInfo ajaxInfo = (AjaxInfo) info;
            // The signature string comes from the shared BridgeConfig table, looked up by the key
            // the page sent with the ajax request.
            String mSignatureInfo = BridgeConfig.mSignatureInfo.get(ajaxInfo.getSignatureKey());
            ActionDispatcher.getInstance().requestAjax(mSignatureInfo, ajaxInfo, responder);
        } else if (matchesFuncname(info, "close")) {
            ActionDispatcher.getInstance().close();
        } else if (matchesFuncname(info, "safariOpen")) {
            ActionDispatcher
                    .getInstance()
                    .openInBrowser(activityProvider.getContext(),info,responder);
        } else if (matchesFuncname(info, "share")) {
            ActionDispatcher
                    .getInstance()
                    .share((ShareInfo) info, responder, BridgeConfig.mOnJsActionListener);
        } else if (matchesFuncname(info, "getUserMes")) {
            ActionDispatcher
                    .getInstance()
                    .getUserMessage(info, responder, BridgeConfig.mOnJsActionListener);
        } else if (matchesFuncname(info, "uploadImg")) {
            // "uploadImg" and "uploadImgPicker" lead to the same uploadImage call, so both names
            // behave the same way.
            ActionDispatcher.getInstance().uploadImage(activityProvider.getContext(), info, responder);
        } else if (matchesFuncname(info, "uploadImgPicker")) {
            ActionDispatcher.getInstance().uploadImage(activityProvider.getContext(), info, responder);
        } else if (matchesFuncname(info, "imgPicker")) {
            ActionDispatcher.getInstance().pickImage(activityProvider.getContext(), info, responder);
        } else if (matchesFuncname(info, "custom")) {
            ActionDispatcher.getInstance().handleCustom((CustomInfo) info, responder, BridgeConfig.mOnJsActionListener);
        } else if (matchesFuncname(info, "log")) {
            ActionDispatcher.getInstance().log((LogInfo) info);
        } else if (matchesFuncname(info, "showConsole")) {
            ActionDispatcher.getInstance().showConsole(activityProvider);
        } else {
            // 未知的 funcname
            responder.respond(ErrorMessageManager.getInstance().getErrorJson(-1));
        }
    }

    /**
     * Returns true as soon as one of the given names equals the funcname, e.g. ("a", "b") with
     * funcname "b" fails on "a", then matches "b" and stops. With no names, or with a null
     * funcname, it returns false because value.equals(null) is false.
     */
    private boolean matchesFuncname(BaseInfo info, String... array) {
        boolean result = false;
        for (String value : array) {
            result = value.equals(info.getFuncname());
            if (result) {
                break;
            }
        }
        return result;
    }
}
