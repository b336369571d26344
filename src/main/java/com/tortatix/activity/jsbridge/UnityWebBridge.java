/*
 * Handles messages from page script on the "unityweb" bridge. Each message is parsed into a
 * BaseInfo subtype chosen by its funcname, and some funcnames get native work first: validation,
 * an analytics report, opening an external viewer, closing and blanking the WebView, console
 * logging, an ajax call or showing the console. Validation failures answer with error -2 and stop.
 * Every other message, including getUserMes, which skips native handling, is then passed as raw
 * data to the host's OnJsActionListener, and its result is sent back through the responder.
 */
package com.tortatix.activity.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brimemex.tool.console.log.PLog;
import com.brimemex.tool.console.manager.ConsoleManager;
import com.tortatix.activity.action.ActionDispatcher;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.dfga.DfgaManager;
import com.tortatix.activity.manager.ErrorMessageManager;
import com.tortatix.activity.models.AjaxInfo;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.BaseInfoParser;
import com.tortatix.activity.models.CustomInfo;
import com.tortatix.activity.models.LogInfo;
import com.tortatix.activity.models.SafariOpenInfo;
import com.tortatix.activity.models.ShareInfo;
import com.tortatix.activity.util.Logger2;
import com.tortatix.activity.util.UrlUtils;
import com.tortatix.jsbridge.JsResponder;

final class UnityWebBridge extends BaseBridge {

  @Override
  protected String getBridgeName() {
    return "unityweb";
  }

  @Override
  protected void onMessage(String data, JsResponder responder) {
    dispatchMessage(data, responder);
  }

  private void dispatchMessage(String data, final JsResponder responder) {
    PLog.d(data);
    // Without config the message is dropped after logging, and the responder is never answered.
    if (config == null) {
      PLog.e("config can't be null!!! please invoke ActivitySDK#init first!!!");
      return;
    }
    BaseInfo baseInfo = BaseInfoParser.parse(data);
    PLog.d(baseInfo.toString() + "-" + baseInfo.getFuncname());
    if (!"getUserMes".equals(baseInfo.getFuncname())) {
      if ("custom".equals(baseInfo.getFuncname())) {
        // Each branch casts to the subtype that BaseInfoParser returns for that funcname. A custom
        // message with no type is rejected; a "report" type also sends an analytics event, and any
        // other type only reaches the listener.
        if (TextUtils.isEmpty(((CustomInfo) baseInfo).getmType())) {
          responder.respond(ErrorMessageManager.getInstance().getErrorJson(-2));
          return;
        } else if ("report".equals(((CustomInfo) baseInfo).getmType())) {
          DfgaManager.getInstance()
              .reportCustomizeWebUrl(((CustomInfo) baseInfo).getmEvent());
        }
      } else if ("share".equals(baseInfo.getFuncname())) {
        ShareInfo shareInfo = (ShareInfo) baseInfo;
        // A share is rejected only when all three are missing. Any one is enough, e.g. content
        // alone with an empty url passes.
        if (!UrlUtils.isHttpUrl(shareInfo.getUrl())
            && TextUtils.isEmpty(shareInfo.getImg())
            && TextUtils.isEmpty(shareInfo.getContent())) {
          responder.respond(ErrorMessageManager.getInstance().getErrorJson(-2));
          return;
        }
      } else if ("safariOpen".equals(baseInfo.getFuncname())) {
        SafariOpenInfo safariOpenInfo = (SafariOpenInfo) baseInfo;
        String url = ((SafariOpenInfo) baseInfo).getUrl();
        // Non-http(s) urls are rejected. openOuter hands the url to another app through
        // ACTION_VIEW, while other open types only reach the listener.
        if (!UrlUtils.isHttpUrl(url)) {
          responder.respond(ErrorMessageManager.getInstance().getErrorJson(-2));
          return;
        } else if ("openOuter".equals(safariOpenInfo.getOpenType())) {
          final Intent action = new Intent("android.intent.action.VIEW");
          action.setData(Uri.parse(url));
          if (webView != null) {
            webView.getContext().startActivity(action);
          }
        }
      } else if ("close".equals(baseInfo.getFuncname())) {
        // Loading an empty document and then clearing history leaves no earlier page in the
        // WebView's back stack before the host is told the page closed.
        ConsoleManager.getInstance().release();
        if (webView != null) {
          Logger2.debug("clear webview");
          webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
          webView.clearHistory();
        }
        if (config.mOnWebCloseListener != null) {
          Logger2.debug("onWebClose");
          config.mOnWebCloseListener.onWebClose();
        }
      } else if ("log".equals(baseInfo.getFuncname())) {
        LogInfo logInfo = (LogInfo) baseInfo;
        ConsoleManager.getInstance().addLog(
            logInfo.getLevel(),
            logInfo.getMessage(),
            baseInfo.getFuncname());
      } else if ("ajax".equals(baseInfo.getFuncname())) {
        AjaxInfo ajaxInfo = (AjaxInfo) baseInfo;
        // The request's key selects the signing URL from config, which handleAjax receives
        // together with the same responder.
        String signUrl = config.mSignatureInfo.get(ajaxInfo.getKey());
        ActionDispatcher.getInstance().handleAjax(signUrl, ajaxInfo, responder);
      } else if ("showConsole".equals(baseInfo.getFuncname())) {
        ActionDispatcher.getInstance().openConsole(webView);
      }
    }
    // Error -4 is the reply when no listener is registered, even for messages already handled
    // natively above.
    if (config.mOnJsActionListener != null) {
      config.mOnJsActionListener.onJsAction(data, new ResultCallBack() {

        @Override
        public void onResult(String result) {
          // The result must be non-null. %22 is turned back into quotes and every backslash is
          // removed, e.g. {%22a%22:1} and {\"a\":1} both become {"a":1}.
          if (result.contains("%22")) {
            result = result.replaceAll("%22", "\"");
          }
          if (result.contains("\\")) {
            result = result.replaceAll("\\\\", "");
          }
          responder.respond(result);
          Logger2.error(result);
        }
      });
    } else {
      responder.respond(ErrorMessageManager.getInstance().getErrorJson(-4));
    }
  }
}
