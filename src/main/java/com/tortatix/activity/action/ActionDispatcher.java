/*
 * Carries out the actions a web page asks for and answers each one through its JsResponder as a
 * JSON string. A single lazily created instance is used, and init must supply the context and
 * dialog before the actions that open pages in the dialog, pick images or read results. Ajax calls
 * are signed and sent on a pooled thread. Some actions are handled here and the rest are forwarded
 * to the game's listener. An image pick spans two calls: pickImage keeps the responder and
 * onActivityResult answers it.
 */
package com.tortatix.activity.action;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.brimemex.tool.console.manager.ConsoleManager;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.dfga.DfgaManager;
import com.tortatix.activity.manager.ErrorMessageManager;
import com.tortatix.activity.manager.PermissionManager;
import com.tortatix.activity.manager.ResourceHelper;
import com.tortatix.activity.models.AjaxInfo;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.CustomInfo;
import com.tortatix.activity.models.ErrorResult;
import com.tortatix.activity.models.LogInfo;
import com.tortatix.activity.models.SafariOpenInfo;
import com.tortatix.activity.models.ShareInfo;
import com.tortatix.activity.permission.PermissionRequest;
import com.tortatix.activity.ui.ActivityDialog;
import com.tortatix.activity.util.Logger2;
import com.tortatix.activity.util.UriPathUtils;
import com.tortatix.activity.util.UrlUtils;
import com.tortatix.jsbridge.JsResponder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 执行页面发来的各个方法
 */
public class ActionDispatcher {

  /**
   * Ties onActivityResult back to pickImage; results with any other request code are ignored.
   */
  private static final int REQUEST_PICK_IMAGE = 0x1001;

  /**
   * Ajax requests run here, off the calling thread; the cached pool reuses idle threads and adds
   * one per extra concurrent request.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();
  /**
   * Set by init; onActivityResult reads through it, and openConsole falls back on it when no web
   * view is given.
   */
  private Context context;
  /**
   * Also set by init; while it is null, pickImage and the in-dialog case of openInBrowser answer
   * -4.
   */
  private ActivityDialog dialog;
  /**
   * Responder of the pending image pick. It is set once permission is granted and cleared by
   * onActivityResult, so only one pick is awaited, and a newer pick replaces the older responder.
   */
  private JsResponder imageResponder;

  private ActionDispatcher() {
    // private
  }

  public static ActionDispatcher getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void init(Context context, ActivityDialog dialog) {
    this.context = context;
    this.dialog = dialog;
  }

  /**
   * ajax 请求，参数加上 appId、timestamp 和用签名信息算出的 sign：
   * sign = md5(按 key 排序的 k=v 用 & 连接 + "&key=" + 签名信息)
   *
   * @param sign 页面的 key 对应的签名信息
   */
  public void requestAjax(final String sign, final AjaxInfo info, final JsResponder responder) {
    // Checked before any thread starts: an empty sign or a non-HTTP URL gets -2 at once on the
    // calling thread.
    if (TextUtils.isEmpty(sign) || !UrlUtils.isHttpUrl(info.getUrl())) {
      responder.respond(ErrorMessageManager.getInstance().getErrorJson(-2));
      return;
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        String result;
        try {
          // Any IOException from connecting, writing or reading becomes -3; the responder is then
          // called on the pool thread, not the caller's.
          result = request(sign, info);
        } catch (IOException e) {
          Logger2.error("ajax " + info.getUrl() + ": " + e);
          result = ErrorMessageManager.getInstance().getErrorJson(-3);
        }
        responder.respond(result);
      }
    });
  }

  public void handleAjax(String sign, AjaxInfo info, JsResponder responder) {
    requestAjax(sign, info, responder);
  }

  private String request(String sign, AjaxInfo info) throws IOException {
    // The TreeMap keeps keys in ascending order, which the signature needs. appId and timestamp
    // are put after the page's data, so they replace page values of the same name.
    TreeMap<String, String> params = new TreeMap<>();
    if (info.getData() != null) {
      params.putAll(info.getData());
    }
    params.put("appId", info.getKey());
    params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    StringBuilder plain = new StringBuilder();
    StringBuilder query = new StringBuilder();
    // Example: data {b=2, a=1}, key k1 and timestamp 100 give the plain text
    // "a=1&appId=k1&b=2&timestamp=100&". The query has the same pairs, but URL-encoded.
    for (Map.Entry<String, String> entry : params.entrySet()) {
      plain.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
      query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
          .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append('&');
    }
    // The plain text already ends with '&', so the example hashes
    // "a=1&appId=k1&b=2&timestamp=100&key=" plus the sign, and the hex digest is added as the last
    // query parameter.
    query.append("sign=").append(md5(plain + "key=" + sign));

    // Any method other than POST, compared case-insensitively and including null, is sent as GET
    // with the query appended to the URL.
    boolean post = "POST".equalsIgnoreCase(info.getMethod());
    String url = info.getUrl();
    if (!post) {
      // Uses '&' when the URL already carries a query string, else '?'.
      url += (url.contains("?") ? "&" : "?") + query;
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      if (post) {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(query.toString().getBytes("UTF-8"));
        out.close();
      }
      // For status 400 and above the error stream is read, so the page still gets the server's
      // body; a null stream yields an empty string.
      InputStream in = connection.getResponseCode() >= 400
          ? connection.getErrorStream() : connection.getInputStream();
      return in == null ? "" : new String(readAll(in), "UTF-8");
    } finally {
      // Runs on every path, including failures while reading.
      connection.disconnect();
    }
  }

  public void close() {
    if (dialog != null) {
      dialog.close();
    }
  }

  public void openInBrowser(Context context, BaseInfo info, JsResponder responder) {
    // The cast requires a SafariOpenInfo. Type "openOuter" hands the URL to another app; any other
    // type loads it inside the dialog.
    SafariOpenInfo openInfo = (SafariOpenInfo) info;
    if (!UrlUtils.isHttpUrl(openInfo.getUrl())) {
      responder.respond(ErrorMessageManager.getInstance().getErrorJson(-2));
    } else if ("openOuter".equals(openInfo.getOpenType())) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openInfo.getUrl()));
      // Starting an activity from a context that is not an Activity requires
      // FLAG_ACTIVITY_NEW_TASK.
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
      responder.respond(success());
    } else if (dialog != null) {
      dialog.loadUrl(openInfo.getUrl());
      responder.respond(success());
    } else {
      responder.respond(ErrorMessageManager.getInstance().getErrorJson(-4));
    }
  }

  public void share(ShareInfo info, JsResponder responder,
      ActivitySDK.OnJsActionListener listener) {
    // Rejected only when all three are missing: no HTTP URL, no image and no content.
    if (!UrlUtils.isHttpUrl(info.getUrl())
        && TextUtils.isEmpty(info.getImg())
        && TextUtils.isEmpty(info.getContent())) {
      responder.respond(ErrorMessageManager.getInstance().getErrorJson(-2));
    } else {
      forward(info, responder, listener);
    }
  }

  public void getUserMessage(BaseInfo info, JsResponder responder,
      ActivitySDK.OnJsActionListener listener) {
    forward(info, responder, listener);
  }

  public void handleCustom(CustomInfo info, JsResponder responder,
      ActivitySDK.OnJsActionListener listener) {
    // An empty type gets -2; "report" is handled here by reporting the event, and every other type
    // goes to the game.
    if (TextUtils.isEmpty(info.getmType())) {
      responder.respond(ErrorMessageManager.getInstance().getErrorJson(-2));
    } else if ("report".equals(info.getmType())) {
      DfgaManager.getInstance().reportCustomizeWebUrl(info.getmEvent());
      responder.respond(success());
    } else {
      forward(info, responder, listener);
    }
  }

  /**
   * 交给游戏处理，游戏的结果回传给页面；游戏未实现时返回 -4
   */
  private void forward(BaseInfo info, final JsResponder responder,
      ActivitySDK.OnJsActionListener listener) {
    // Without a listener the game cannot answer, so the page gets -4.
    if (listener == null) {
      responder.respond(ErrorMessageManager.getInstance().getErrorJson(-4));
      return;
    }
    // The game answers asynchronously, and its result string reaches the page unchanged.
    listener.onJsAction(info.toString(), new ResultCallBack() {
      @Override
      public void onResult(String result) {
        responder.respond(result);
      }
    });
  }

  public void log(LogInfo info) {
    ConsoleManager.getInstance().addLog(info.getLevel(), info.getMessage(), info.getFuncname());
  }

  public void showConsole(WebView webView) {
    openConsole(webView);
  }

  public void openConsole(WebView webView) {
    // Unwraps ContextWrappers down to an Activity, because the console needs one. It starts from
    // the web view's context, or from the init context when there is no web view.
    Context temp = webView == null ? context : webView.getContext();
    while (temp instanceof ContextWrapper && !(temp instanceof Activity)) {
      temp = ((ContextWrapper) temp).getBaseContext();
    }
    if (temp instanceof Activity) {
      ConsoleManager.getInstance().showConsole((Activity) temp);
    } else {
      Logger2.error("showConsole needs an activity");
    }
  }

  public void uploadImage(Context context, BaseInfo info, JsResponder responder) {
    pickImage(context, info, responder);
  }

  /**
   * 取得存储权限后让用户选择一张图片，页面得到图片的 data url
   */
  public void pickImage(final Context context, BaseInfo info, final JsResponder responder) {
    // Both the permission request and the picker are started through the dialog, so nothing can
    // proceed without it.
    if (dialog == null) {
      responder.respond(ErrorMessageManager.getInstance().getErrorJson(-4));
      return;
    }
    PermissionManager.getInstance().requestStoragePermissions(dialog,
        new PermissionRequest.PermissionCallback() {
          @Override
          public void onGranted() {
            // Stored before the picker opens so that onActivityResult can answer this same page
            // call.
            imageResponder = responder;
            Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            dialog.startActivityForResult(Intent.createChooser(intent,
                ResourceHelper.getString(context, "pw_act_img_select")), REQUEST_PICK_IMAGE);
          }

          @Override
          public void onDenied() {
            responder.respond(ErrorMessageManager.getInstance().getErrorJson(-6));
          }
        });
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results with other request codes, or with no pick pending, are left alone.
    if (requestCode != REQUEST_PICK_IMAGE || imageResponder == null) {
      return;
    }
    JsResponder responder = imageResponder;
    // Cleared before answering, so a repeated result cannot answer the page twice.
    imageResponder = null;
    // A cancelled pick, or a result with no URI, gets -5.
    if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
      responder.respond(ErrorMessageManager.getInstance().getErrorJson(-5));
      return;
    }
    try {
      // Reads from a file path when UriPathUtils resolves one; otherwise reads through the content
      // resolver.
      String path = UriPathUtils.getFilePathFromUri(context, data.getData());
      InputStream in = path != null ? new FileInputStream(path)
          : context.getContentResolver().openInputStream(data.getData());
      String type = context.getContentResolver().getType(data.getData());
      String dataUrl = "data:" + (type == null ? "image/*" : type) + ";base64,"
          + Base64.encodeToString(readAll(in), Base64.NO_WRAP);
      // The JSON is built by hand; JSONObject.quote escapes the message and the data URL into
      // valid string literals.
      responder.respond("{\"code\":0,\"msg\":"
          + JSONObject.quote(ResourceHelper.getString(context, "pw_act_img_js_success"))
          + ",\"data\":" + JSONObject.quote(dataUrl) + "}");
    } catch (IOException | RuntimeException e) {
      Logger2.error("pick image: " + e);
      // Runtime failures are caught as well, so the page always receives an answer, here with code
      // -3.
      responder.respond(new ErrorResult(-3,
          ResourceHelper.getString(context, "pw_act_img_js_failed")).toJson());
    }
  }

  /**
   * Success reply with code 0 and an empty message.
   */
  private static String success() {
    return new ErrorResult(0, "").toJson();
  }

  /**
   * Reads to the end of the stream and closes it even when reading fails, so callers must not
   * reuse the stream.
   */
  private static byte[] readAll(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int len;
      while ((len = in.read(buffer)) != -1) {
        out.write(buffer, 0, len);
      }
      return out.toByteArray();
    } finally {
      in.close();
    }
  }

  /**
   * Lower-case hex MD5, always 32 characters. b & 0xff makes each byte non-negative, so a byte of
   * -1 prints as "ff" and is never sign-extended.
   */
  private static String md5(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException | IOException e) {
      // Wrapped as an unchecked exception so that callers handle no checked exception.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Holder idiom: class initialization creates INSTANCE lazily and thread-safely on the first
   * getInstance call.
   */
  private static class InstanceHolder {
    private static final ActionDispatcher INSTANCE = new ActionDispatcher();
  }
}
