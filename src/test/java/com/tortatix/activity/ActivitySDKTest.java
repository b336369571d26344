/*
 * Exercises the ActivitySDK singleton against a local StubServer. setUp registers app1 and its
 * secret with the server and builds a host activity, and each test inits the SDK with config(),
 * whose listeners record into jsActions, dfgaEvents and closes. Pages are shown in the
 * ActivityDialog or attached with setUniWebView, then driven through send(), which calls a
 * bridge's postMessage by reflection and unwraps the script answer. The answers carry a code: 0 on
 * success and negative values for the refusals checked here. tearDown releases the singleton so
 * the next test starts uninitialised.
 */
package com.tortatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brimemex.tool.console.utils.RUtil;
import com.brimemex.tool.console.widget.ConsoleView;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.dfga.IDfgaInterface;
import com.tortatix.activity.ui.ActivityDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySDKTest {

  private StubServer server;
  private String base;
  private Activity activity;
  /**
   * Actions the game listener received, in order.
   */
  private final List<String> jsActions = new ArrayList<>();
  /**
   * Each dfga event as its key followed by its data with keys sorted.
   */
  private final List<String> dfgaEvents = new ArrayList<>();
  /**
   * How many times the web close listener ran.
   */
  private int closes;

  @Before
  public void setUp() throws Exception {
    server = new StubServer();
    base = server.start();
    // Registers app1 with the same secret config() signs with; app2 is never registered, which is
    // why its signature is refused later.
    post(base + "/activity/apps", "appId=app1&secret=s3cret");
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() {
    // The singleton outlives the test, so it is released before the server stops and its posted
    // work is run.
    ActivitySDK.getInstance().release();
    idle();
    server.stop();
  }

  @Test
  public void dialogShowsPageOnceAtConfiguredSizeAndReleaseDismissesIt() {
    // config() asks for 600×800 at position 10, 20, which the window attributes must show.
    ActivitySDK.getInstance().init(config(true).build());
    ActivitySDK.getInstance().showWMWebViewWithUrl(activity, base + "/activity/page");
    idle();
    ActivityDialog dialog = dialog();
    assertTrue(dialog.getDialog().isShowing());
    WebView webView = webView(dialog);
    assertEquals(base + "/activity/page", shadowOf(webView).getLastLoadedUrl());
    WindowManager.LayoutParams params = dialog.getDialog().getWindow().getAttributes();
    assertEquals(600, params.width);
    assertEquals(800, params.height);
    assertEquals(10, params.x);
    assertEquals(20, params.y);

    // A second show while the dialog is open keeps the same fragment and the page it already
    // loaded.
    ActivitySDK.getInstance().showWMWebViewWithUrl(activity, base + "/other");
    idle();
    assertSame(dialog, dialog());
    assertEquals(base + "/activity/page", shadowOf(webView).getLastLoadedUrl());

    // release dismisses the dialog and removes the fragment tagged "activity".
    ActivitySDK.getInstance().release();
    idle();
    assertFalse(dialog.isShowing());
    assertNull(activity.getFragmentManager().findFragmentByTag("activity"));
  }

  @Test
  public void eachPageMessageReachesItsActionAndThePageGetsTheAnswer() throws Exception {
    WebView webView = showDialog();
    String checkin = base + "/activity/checkin";

    // The checkin endpoint counts calls per uid: the first POST gives 1, and the second call,
    // which names no method, still reaches it and gives 2.
    JSONObject ajax = new JSONObject(send(webView, "{\"funcname\":\"ajax\",\"key\":\"app1\",\"url\":\""
        + checkin + "\",\"method\":\"POST\",\"data\":{\"uid\":\"u1\"}}"));
    assertEquals(1, ajax.getJSONObject("data").getInt("count"));
    ajax = new JSONObject(send(webView, "{\"funcname\":\"ajax\",\"key\":\"app1\",\"url\":\""
        + checkin + "\",\"data\":{\"uid\":\"u1\"}}"));
    assertEquals(2, ajax.getJSONObject("data").getInt("count"));

    // openOuter hands the URL to an ACTION_VIEW intent and answers 0.
    assertEquals(0, code(send(webView,
        "{\"funcname\":\"safariOpen\",\"url\":\"http://example.test/a\",\"openType\":\"openOuter\"}")));
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("http://example.test/a", browser.getDataString());

    // Forwarded messages reach the game listener verbatim, and its answer "game:" + message comes
    // back unchanged; two calls mean two recorded actions.
    String share = "{\"funcname\":\"share\",\"content\":\"hello\"}";
    assertEquals("game:" + share, send(webView, share));
    String user = "{\"funcname\":\"getUserMes\"}";
    assertEquals("game:" + user, send(webView, user));
    assertEquals(2, jsActions.size());

    // A custom report becomes the dfga event customizeWebUrlASDK with the event name and the SDK
    // version.
    assertEquals(0, code(send(webView,
        "{\"funcname\":\"custom\",\"mType\":\"report\",\"mEvent\":\"joined\"}")));
    assertEquals("customizeWebUrlASDK {event=joined, sdkVersion=1.4.2}", dfgaEvents.get(0));

    // An unknown funcname is answered with -1.
    assertEquals(-1, code(send(webView, "{\"funcname\":\"fly\"}")));

    // log and showConsole send no answer; the logged message then shows in the console's JS page.
    assertNull(send(webView, "{\"funcname\":\"log\",\"level\":\"info\",\"message\":\"page says hi\"}"));
    assertNull(send(webView, "{\"funcname\":\"showConsole\"}"));
    assertEquals("page says hi\n", consoleJsText());

    // close sends no answer, runs the close listener once and removes the dialog.
    assertNull(send(webView, "{\"funcname\":\"close\"}"));
    assertEquals(1, closes);
    assertNull(dialog());
  }

  @Test
  public void wrongMessagesAreAnsweredWithTheirErrors() throws Exception {
    WebView webView = showDialog();
    String checkin = base + "/activity/checkin";
    // no sign info for the key
    assertEquals(-2, code(send(webView, "{\"funcname\":\"ajax\",\"key\":\"nokey\",\"url\":\""
        + checkin + "\",\"data\":{\"uid\":\"u1\"}}")));
    // the server does not know this app, so the signature is refused
    assertEquals(-403, code(send(webView, "{\"funcname\":\"ajax\",\"key\":\"app2\",\"url\":\""
        + checkin + "\",\"data\":{\"uid\":\"u1\"}}")));
    // With the server stopped, the request fails and the page gets -3.
    server.stop();
    assertEquals(-3, code(send(webView, "{\"funcname\":\"ajax\",\"key\":\"app1\",\"url\":\""
        + checkin + "\",\"data\":{\"uid\":\"u1\"}}")));

    // A non-HTTP URL is refused with -2 and starts nothing.
    assertEquals(-2, code(send(webView,
        "{\"funcname\":\"safariOpen\",\"url\":\"ftp://example.test\",\"openType\":\"openOuter\"}")));
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(-2, code(send(webView, "{\"funcname\":\"share\"}")));
    assertEquals(-2, code(send(webView, "{\"funcname\":\"custom\"}")));
    assertTrue(jsActions.isEmpty());
  }

  @Test
  public void pickedImageReachesThePageAndCancelIsAnswered() throws Exception {
    WebView webView = showDialog();
    // Storage permissions are granted first, before the picker is asked for.
    shadowOf(activity.getApplication()).grantPermissions(
        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    File image = new File(activity.getCacheDir(), "picked.png");
    // The three bytes 1, 2, 3 encode in base64 as "AQID", the payload expected in the data URI
    // below.
    Files.write(image.toPath(), new byte[]{1, 2, 3});

    assertNull(send(webView, "{\"funcname\":\"imgPicker\"}"));
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(image)));
    idle();
    JSONObject picked = new JSONObject(answer(webView));
    assertEquals(0, picked.getInt("code"));
    assertEquals("data:image/*;base64,AQID", picked.getString("data"));

    assertNull(send(webView, "{\"funcname\":\"uploadImg\"}"));
    chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    // A cancelled pick is answered with -5.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
    idle();
    assertEquals(-5, code(answer(webView)));
  }

  @Test
  public void inPageOpenWithoutDialogIsAnswered() throws Exception {
    WebView page = showDialog();
    // With a separate web view attached through setUniWebView, an openInner request from the
    // dialog's page is answered with -4.
    ActivitySDK.getInstance().setUniWebView(new WebView(activity), null);
    assertEquals(-4, code(send(page, "{\"funcname\":\"safariOpen\",\"url\":\"" + base
        + "/activity/next\",\"openType\":\"openInner\"}")));
  }

  @Test
  public void recreatedActivityDropsTheDialogInsteadOfCrashing() {
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    ActivitySDK.getInstance().init(config(true).build());
    ActivitySDK.getInstance().showWMWebViewWithUrl(controller.get(), base + "/activity/page");
    idle();
    // After recreation the new activity holds no fragment tagged "activity".
    controller.recreate();
    idle();
    assertNull(controller.get().getFragmentManager().findFragmentByTag("activity"));
  }

  @Test
  public void withoutGameListenerForwardedMessagesAnswerNotImplemented() throws Exception {
    ActivitySDK.getInstance().init(config(false).build());
    ActivitySDK.getInstance().showWMWebViewWithUrl(activity, base + "/activity/page");
    idle();
    // Without a game listener a forwarded message is answered with -4.
    assertEquals(-4, code(send(webView(dialog()), "{\"funcname\":\"getUserMes\"}")));
  }

  @Test
  public void pageOutsideTheSecurityDomainsIsNotLoaded() {
    ActivitySDK.getInstance().init(config(true).build());
    ActivitySDK.getInstance().showWMWebViewWithUrl(activity, "http://other.test/page");
    idle();
    WebView webView = webView(dialog());
    // A URL outside the security domains is not loaded; the dialog shows an error text instead.
    assertNull(shadowOf(webView).getLastLoadedUrl());
    assertNotNull(findText((ViewGroup) dialog().getView(), "链接地址不是安全地址，禁止访问"));
    WebViewClient client = shadowOf(webView).getWebViewClient();
    // The web view client blocks navigation to other hosts and lets the base host through.
    assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.test/next"));
    assertFalse(client.shouldOverrideUrlLoading(webView, base + "/next"));
  }

  @Test
  public void unityWebBridgeHandsMessagesToTheGameAndClosesThePage() throws Exception {
    ActivitySDK.getInstance().init(config(true).build());
    WebView webView = new WebView(activity);
    ActivitySDK.getInstance().setUniWebView(webView, null);
    // onPageFinished on the attached view uploads finishOpenWebUrlASDK with type unityweb and the
    // URL.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, base + "/u");
    assertEquals("finishOpenWebUrlASDK {sdkVersion=1.4.2, type=unityweb, url=" + base + "/u}",
        dfgaEvents.get(0));

    String log = "{\"funcname\":\"log\",\"level\":\"info\",\"message\":\"unity page\"}";
    assertEquals("game:" + log, send(webView, "unityweb", log));
    assertEquals(log, jsActions.get(0));
    // nativeToJs evaluates a guarded onNativeToJs call with both arguments written as JavaScript
    // string literals.
    ActivitySDK.getInstance().nativeToJs("reward", "{\"id\":1}");
    idle();
    assertEquals("window.onNativeToJs && window.onNativeToJs(\"reward\",\"{\\\"id\\\":1}\")",
        shadowOf(webView).getLastEvaluatedJavascript());

    // close on the unityweb bridge runs the close listener and blanks the page with empty data.
    send(webView, "unityweb", "{\"funcname\":\"close\"}");
    assertEquals(1, closes);
    assertEquals("", shadowOf(webView).getLastLoadDataWithBaseURL().data);
  }

  @Test
  public void refusedUnityMessagesAreAnsweredOnce() throws Exception {
    ActivitySDK.getInstance().init(config(true).build());
    WebView webView = new WebView(activity);
    ActivitySDK.getInstance().setUniWebView(webView, null);
    // Each malformed message is answered -2 without reaching the game listener.
    assertEquals(-2, code(send(webView, "unityweb", "{\"funcname\":\"share\"}")));
    assertEquals(-2, code(send(webView, "unityweb", "{\"funcname\":\"custom\"}")));
    assertEquals(-2, code(send(webView, "unityweb",
        "{\"funcname\":\"safariOpen\",\"url\":\"ftp://example.test\"}")));
    assertTrue(jsActions.isEmpty());
  }

  @Test(expected = IllegalArgumentException.class)
  public void implementationExceptionReachesTheCallerUnwrapped() {
    ActivitySDK.getInstance().init(config(true).build());
    // An empty name makes nativeToJs throw IllegalArgumentException itself, not wrapped in another
    // exception.
    ActivitySDK.getInstance().nativeToJs("", "{}");
  }

  @Test
  public void gameAnswerIsUnescapedForTheUnityPage() throws Exception {
    ActivitySDK.getInstance().init(new ActivityConfig.Builder()
        .setOnJsActionListener(new ActivitySDK.OnJsActionListener() {
          @Override
          public void onJsAction(String action, ResultCallBack cb) {
            // The answer {%22coins%22:\"5\"} has %22 decoded and \" unescaped on its way to the
            // unityweb page, giving {"coins":"5"}.
            cb.onResult("{%22coins%22:\\\"5\\\"}");
          }
        }).build());
    WebView webView = new WebView(activity);
    ActivitySDK.getInstance().setUniWebView(webView, null);
    assertEquals("{\"coins\":\"5\"}", send(webView, "unityweb", "{\"funcname\":\"getUserMes\"}"));
  }

  @Test
  public void callsBeforeInitAreRefused() {
    // Before init nothing is shown and no unityweb bridge is attached, but sdkVersion still
    // answers.
    ActivitySDK.getInstance().showWMWebViewWithUrl(activity, base + "/activity/page");
    WebView webView = new WebView(activity);
    ActivitySDK.getInstance().setUniWebView(webView, null);
    idle();
    assertNull(activity.getFragmentManager().findFragmentByTag("activity"));
    assertNull(shadowOf(webView).getJavascriptInterface("unityweb"));
    assertEquals("1.4.2", ActivitySDK.getInstance().sdkVersion());
  }

  private ActivityConfig.Builder config(boolean withGameListener) {
    ActivityConfig.Builder builder = new ActivityConfig.Builder()
        .addSignInfo("app1", "s3cret")
        .addSignInfo("app2", "other")
        .setSize(600, 800)
        .setPosition(10, 20)
        .setWebSecurityDomains(new String[]{base.substring("http://".length())})
        .setOnWebCloseListener(new ActivitySDK.OnWebCloseListener() {
          @Override
          public void onWebClose() {
            closes++;
          }
        })
        .setDfgaImpl(new IDfgaInterface() {
          @Override
          public void initAppInfo(String taskVersion) {
          }

          @Override
          public void uploadEvent(String eventKey, HashMap eventData) {
            dfgaEvents.add(eventKey + " " + new TreeMap<Object, Object>(eventData));
          }
        });
    if (withGameListener) {
      builder.setOnJsActionListener(new ActivitySDK.OnJsActionListener() {
        @Override
        public void onJsAction(String action, ResultCallBack cb) {
          jsActions.add(action);
          cb.onResult("game:" + action);
        }
      });
    }
    return builder;
  }

  private WebView showDialog() {
    // Inits with the game listener, shows the test page and returns the dialog's web view.
    ActivitySDK.getInstance().init(config(true).build());
    ActivitySDK.getInstance().showWMWebViewWithUrl(activity, base + "/activity/page");
    idle();
    return webView(dialog());
  }

  private ActivityDialog dialog() {
    // The dialog is found by its fragment tag "activity".
    return (ActivityDialog) activity.getFragmentManager().findFragmentByTag("activity");
  }

  private String send(WebView webView, String json) throws Exception {
    return send(webView, "sdkweb", json);
  }

  /**
   * Sends a message as the page does and returns the answer handed to the page's callback, or null
   * when none came.
   */
  private static String send(WebView webView, String bridge, String json) throws Exception {
    // Evaluating "none" first marks the web view, so a later read can tell whether any new answer
    // script was evaluated.
    webView.evaluateJavascript("none", null);
    Object js = shadowOf(webView).getJavascriptInterface(bridge);
    // getDeclaredMethod finds postMessage only when the bridge's own class declares it;
    // setAccessible allows the call whatever its visibility.
    Method postMessage = js.getClass().getDeclaredMethod("postMessage", String.class, String.class);
    postMessage.setAccessible(true);
    // "onAnswer" is the callback name, so answers come back as onAnswer(...) scripts.
    postMessage.invoke(js, json, "onAnswer");
    // Five-second deadline; only ajax messages loop, since their answer waits on the network, and
    // every other message stops after the first idle.
    long end = System.nanoTime() + 5_000_000_000L;
    String last;
    do {
      idle();
      last = shadowOf(webView).getLastEvaluatedJavascript();
      if (!last.equals("none") || !json.contains("\"ajax\"")) {
        break;
      }
      Thread.sleep(20);
    } while (System.nanoTime() < end);
    return answer(webView);
  }

  private static String answer(WebView webView) throws Exception {
    String last = shadowOf(webView).getLastEvaluatedJavascript();
    if (last.equals("none")) {
      return null;
    }
    assertTrue(last, last.startsWith("onAnswer(") && last.endsWith(")"));
    // Strips "onAnswer(" (9 characters) and the closing ")", then wraps the argument as a JSON
    // value so the parser unescapes it; for example onAnswer("{\"code\":0}") yields {"code":0}.
    return new JSONObject("{\"a\":" + last.substring(9, last.length() - 1) + "}").getString("a");
  }

  private static int code(String answer) throws Exception {
    return new JSONObject(answer).getInt("code");
  }

  private String consoleJsText() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    // The console is taken to be the content view's last child; clicking its child 1 opens it, and
    // then the JS log tab is chosen.
    ConsoleView console = (ConsoleView) content.getChildAt(content.getChildCount() - 1);
    console.getChildAt(1).performClick();
    console.findViewById(RUtil.getResViewId(activity, "console_log_js")).performClick();
    // Laying the console out at 800×1200 gives the pager's pages positions; the shown page is the
    // one whose left edge is at 0.
    console.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
    console.layout(0, 0, 800, 1200);
    ViewPager pager = console.findViewById(RUtil.getResViewId(activity, "console_viewpager"));
    for (int i = 0; i < pager.getChildCount(); i++) {
      ScrollView scroll = (ScrollView) pager.getChildAt(i);
      if (scroll.getLeft() == 0) {
        return ((TextView) scroll.getChildAt(0)).getText().toString();
      }
    }
    throw new AssertionError("console page not laid out");
  }

  private static WebView webView(ActivityDialog dialog) {
    return find((ViewGroup) dialog.getView(), WebView.class);
  }

  /**
   * Depth-first search that returns the first view of the type and does not look inside a
   * WebView's children.
   */
  private static <T extends View> T find(ViewGroup group, Class<T> type) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (type.isInstance(child)) {
        return type.cast(child);
      }
      if (child instanceof ViewGroup && !(child instanceof WebView)) {
        T found = find((ViewGroup) child, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Like find, but the match must also be shown, so hidden error texts do not count.
   */
  private static TextView findText(ViewGroup group, String text) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof TextView && text.equals(((TextView) child).getText().toString())
          && child.isShown()) {
        return (TextView) child;
      }
      if (child instanceof ViewGroup && !(child instanceof WebView)) {
        TextView found = findText((ViewGroup) child, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void post(String url, String body) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setDoOutput(true);
    OutputStream out = connection.getOutputStream();
    out.write(body.getBytes("UTF-8"));
    out.close();
    // Asserting 200 makes a failed app registration fail setUp instead of a later test step.
    assertEquals(200, connection.getResponseCode());
    connection.disconnect();
  }
}
