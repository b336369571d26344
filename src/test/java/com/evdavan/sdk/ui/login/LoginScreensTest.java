/*
 * Robolectric tests of the login screens the SDK starts for a game: saved-account choice, phone,
 * SMS and email login, QQ, Weibo and WeChat sign-in, web login, real-name, activation and service
 * terms. Each test gets a game activity from initGame and calls an EvdavanPlatform entry point
 * with results::add as the login listener. Each started screen is brought up with next, which
 * takes the intent Robolectric recorded, builds that activity and idles the main looper. Views are
 * then filled and clicked, server answers such as issued codes are read with post, and results is
 * checked for the values the listener received; 1 is the value awaited after each successful
 * login.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.EditText;

import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.UserInfo;
import com.evdavan.sdk.db.AccountDBManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.view.HiddenPopUp;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends AccountSdkTestBase {

    /**
     * Values passed to the login listener, in order; JUnit creates a new test instance for each
     * method, so every test starts with an empty list.
     */
    private final List<Integer> results = new ArrayList<>();

    /** The game asks for a login; the screen the SDK starts is brought up as Android would. */
    private Activity openLogin(Activity game) {
        // With results::add as the listener, every value the SDK reports for this login is
        // appended to results.
        EvdavanPlatform.getInstance().loginForGame(game, results::add, true);
        return next(game);
    }

    private static Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so successive calls walk
        // through successive started screens; a null intent fails in classOf.
        Intent started = shadowOf(from).getNextStartedActivity();
        // The cast is unchecked and relies on the intent naming an Activity subclass.
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) classOf(started), started).setup().get();
        // Idling runs work the new screen posted to the main thread during setup, before the test
        // looks at its views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // The checked exception is wrapped so the helper needs no throws clause and the test
            // fails with the cause attached.
            throw new AssertionError(e);
        }
    }

    /** Clicks the button showing the text, somewhere under root. */
    static boolean clickText(View root, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches; Buttons
        // are TextViews and match as well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // Returns performClick's result, which is true only when a click listener ran, so a
            // matching view without one lets the search continue to later siblings.
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int indexOf(ListAdapter adapter, Account account) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by user id; -1 means the account is not in the list.
            if (((Account) adapter.getItem(i)).getUserId() == account.getUserId()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void savedAccountsAreChosenDeletedAndSignedInByToken() throws Exception {
        Activity game = initGame();
        Account first = savedAccount(game, "first");
        Account second = savedAccount(game, "second");
        EvdavanPlatform.getInstance().loginForGame(game, results::add, false);
        Activity login = next(game);
        // The cast assumes that, with saved accounts and false passed to loginForGame,
        // SelectAccountFragment is shown first.
        SelectAccountFragment screen = (SelectAccountFragment) ((BaseActivity) login).getCurrentFragment();

        view(login, "lib_selected_account_layout").performClick();
        // The popup's ListView is a private field of HiddenPopUp, so reflection reads it from the
        // screen's popupWindow.
        Field listField = HiddenPopUp.class.getDeclaredField("mListView");
        listField.setAccessible(true);
        ListView list = (ListView) listField.get(screen.popupWindow);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount()); // two accounts and "another account"
        // The row for the second account is built from the adapter so that its delete button can
        // be clicked.
        View row = adapter.getView(indexOf(adapter, second), null, list);
        row.findViewById(ResourceHelper.getViewId(login, "lib_delete")).performClick();
        // Deletion needs the 确定 answer in the confirm dialog; afterwards only the first account
        // remains in the database.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        List<Account> left = AccountDBManager.getInstance(game).getAccountList();
        assertEquals(1, left.size());
        assertEquals(first.getUserId(), left.get(0).getUserId());

        // indexOf runs again after the deletion, so the position matches the list as it stands
        // now.
        list.performItemClick(null, indexOf(adapter, first), 0);
        view(login, "lib_login_layout").performClick();
        // No password is typed: the chosen saved account alone is enough for the listener to get
        // 1.
        await(() -> results.contains(1));
        assertEquals(first.getUserId(), EvdavanPlatform.getInstance().getCurrentAccount(game).getUserId());
    }

    @Test
    public void aSavedAccountWhoseTokenExpiredIsRemovedFromTheList() throws Exception {
        Activity game = initGame();
        savedAccount(game, "expired");
        new ApiClient(game).login("expired", "pw"); // a sign-in elsewhere expires the saved token
        EvdavanPlatform.getInstance().loginForGame(game, results::add, false);
        final Activity login = next(game);
        view(login, "lib_login_layout").performClick();
        // With the saved token expired, clicking login makes the screen start another activity,
        // and the account disappears from the saved list.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(AccountDBManager.getInstance(game).getAccountList().isEmpty());
    }

    @Test
    public void backOutOfTheStartScreenReportsCancel() throws Exception {
        Activity game = initGame();
        Activity login = openLogin(game);
        assertTrue(login instanceof ActivityStartAccount);
        login.onBackPressed();
        // Idling lets the work queued by the back press run before results is read; the listener
        // must get exactly 3 and the screen must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3]", results.toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void newPhoneOfTheChosenCountryGetsACodeAndIsOfferedAPasswordBeforeTheLogin() throws Exception {
        Activity game = initGame();
        final Activity login = openLogin(game);
        // the country chosen in the list is shown and goes on with the number
        view(login, "lib_select_country_layout").performClick();
        Field listField = HiddenPopUp.class.getDeclaredField("mListView");
        listField.setAccessible(true);
        // startScreen's countryCodePopup holds the country list; picking row 1 shows 852, and the
        // intent for the next screen carries countryId 2.
        ListView countries = (ListView) listField.get(startScreen(login).countryCodePopup);
        countries.performItemClick(null, 1, 0);
        assertEquals("852", ((TextView) view(login, "lib_select_country_text")).getText().toString());
        ((EditText) view(login, "lib_account")).setText("61235678");
        view(login, "lib_next").performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("2", shadowOf(login).peekNextStartedActivity().getStringExtra("countryId"));
        Activity codeScreen = next(login);
        // A number not yet registered goes straight to ActivityAuthCode.
        assertTrue(codeScreen instanceof ActivityAuthCode);

        // post returns the JSON body, so a code returned as "123456", quotes included, is stripped
        // to 123456 before being typed.
        String code = post("/code/inbox", "to=61235678").replace("\"", "");
        EditText codeInput = (EditText) ((ViewGroup) view(codeScreen, "lib_auth_code_view")).getChildAt(0);
        // Filling the field is enough to submit the code.
        codeInput.setText(code);

        // the new account has no password: it is offered one before the game hears of the login
        await(() -> shadowOf(codeScreen).peekNextStartedActivity() != null);
        final Activity setPassword = next(codeScreen);
        assertTrue(((BaseActivity) setPassword).getCurrentFragment() instanceof SetPasswordFragment);
        // The game has not been told yet: results stays empty until the password is set.
        assertTrue(results.isEmpty());
        ((EditText) view(setPassword, "lib_password")).setText("newpass1");
        view(setPassword, "lib_confirm").performClick();
        await(() -> results.contains(1));
        Account account = EvdavanPlatform.getInstance().getCurrentAccount(game);
        // The stored phone the test expects is 5678, the last four digits of the 61235678 that was
        // entered.
        assertEquals("5678", account.getPhone());
        // The new account now logs in with the password just set; the test expects code 0.
        assertEquals(0, new ApiClient(game).login("61235678", "newpass1").getCode());
    }

    @Test
    public void registeredPhoneWithAPasswordSignsInBySmsCodeAtOnce() throws Exception {
        post("/account/register", "username=13800005678&password=oldpass&nick=Texter");
        Activity game = initGame();
        final Activity login = openLogin(game);
        ((EditText) view(login, "lib_account")).setText("13800005678");
        view(login, "lib_next").performClick();
        // The number is registered, so lib_next leads to a screen offering lib_sms_login_button;
        // view returns null until that screen is shown.
        await(() -> view(login, "lib_sms_login_button") != null);
        view(login, "lib_sms_login_button").performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        final Activity codeScreen = next(login);
        // The SMS choice opens AccountVerifyFragment, not ActivityAuthCode as for a new number.
        assertTrue(((BaseActivity) codeScreen).getCurrentFragment() instanceof AccountVerifyFragment);
        String code = post("/code/inbox", "to=13800005678").replace("\"", "");
        ((EditText) ((ViewGroup) view(codeScreen, "lib_auth_code_view")).getChildAt(0)).setText(code);

        // the account has a password: the code signs it in without offering one
        await(() -> results.contains(1));
        // No further screen is started after the code, unlike the new-number flow above.
        assertEquals(null, shadowOf(codeScreen).peekNextStartedActivity());
    }

    @Test
    public void aRotationKeepsThePasswordLoginOnTheRealAccount() throws Exception {
        post("/account/register", "username=13800005678&password=oldpass&nick=Texter");
        Activity game = initGame();
        final Activity login = openLogin(game);
        ((EditText) view(login, "lib_account")).setText("13800005678");
        view(login, "lib_next").performClick();
        await(() -> view(login, "lib_sms_login_button") != null);
        PasswordLoginFragment screen = (PasswordLoginFragment) ((BaseActivity) login).getCurrentFragment();
        Configuration landscape = new Configuration(login.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // onConfigurationChanged is called directly on the fragment obtained before the change;
        // the password field and login button used afterwards come from that same instance.
        screen.onConfigurationChanged(landscape);
        screen.etPassword.setText("oldpass");
        // The button is looked up in the fragment's own view after the change, and the login must
        // still reach the registered account.
        screen.getView().findViewById(ResourceHelper.getViewId(login, "lib_login_button")).performClick();
        await(() -> results.contains(1));
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's package manager, so the SDK's check for the
        // installed app finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private AccountLoginFragment startScreen(Activity login) {
        return (AccountLoginFragment) ((BaseActivity) login).getCurrentFragment();
    }

    @Test
    public void qqSignInNeedsTheAppAndSignsInWithItsAnswer() throws Exception {
        Activity game = initGame();
        Activity login = openLogin(game);
        startScreen(login).qqLoginButton.performClick();
        // Without the app installed, the click only shows a toast naming QQ as missing.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未安装QQ"));

        install(Tencent.QQ_PACKAGE);
        startScreen(login).qqLoginButton.performClick();
        // The SDK starts Tencent's login for a result; the shadow then hands back a completed
        // answer carrying an access token, an expiry and an openid.
        ShadowActivity.IntentForResult sent = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Tencent.ACTION_LOGIN, sent.intent.getAction());
        shadowOf(login).receiveResult(sent.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Tencent.EXTRA_RESULT, Tencent.RESULT_COMPLETE)
                .putExtra(Tencent.EXTRA_RESPONSE, "{\"access_token\":\"qq-token\",\"expires_in\":\"7776000\",\"openid\":\"OPENID1\"}"));
        await(() -> results.contains(1));
        // The account created from the QQ answer is expected to have platform 1.
        assertEquals(1, EvdavanPlatform.getInstance().getCurrentAccount(game).getPlatform());
    }

    @Test
    public void weiboSignInNeedsTheAppAndSignsInWithItsToken() throws Exception {
        Activity game = initGame();
        Activity login = openLogin(game);
        startScreen(login).weiboLoginButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未安装微博"));

        install(WbSdk.WEIBO_PACKAGE);
        startScreen(login).weiboLoginButton.performClick();
        ShadowActivity.IntentForResult sent = shadowOf(login).getNextStartedActivityForResult();
        // Weibo's authorize activity is answered with a token and an expiry, and the resulting
        // account is expected to have platform 2.
        assertEquals(SsoHandler.ACTION_AUTHORIZE, sent.intent.getAction());
        shadowOf(login).receiveResult(sent.intent, Activity.RESULT_OK, new Intent()
                .putExtra(SsoHandler.EXTRA_ACCESS_TOKEN, "weibo-token").putExtra(SsoHandler.EXTRA_EXPIRES_IN, "3600"));
        await(() -> results.contains(1));
        assertEquals(2, EvdavanPlatform.getInstance().getCurrentAccount(game).getPlatform());
    }

    @Test
    public void weChatSignInNeedsTheAppAndSignsInWithTheCodeItAnswers() throws Exception {
        Activity game = initGame();
        Activity login = openLogin(game);
        startScreen(login).wechatLoginButton.performClick();
        assertEquals(ResourceHelper.getString(login, "lib_not_install_webchat"), ShadowToast.getTextOfLatestToast());

        // with WeChat present the request goes to it through the real SDK
        installWeChat(game);
        startScreen(login).wechatLoginButton.performClick();
        // The request to WeChat is started through the application context, so the application's
        // shadow holds the intent, not the login activity's.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The extras are read back into a SendAuth.Req to check the scope and the state that were
        // sent.
        SendAuth.Req request = new SendAuth.Req(sent.getExtras());
        assertEquals("snsapi_userinfo", request.scope);
        assertEquals("normal", request.state);

        // WeChat answers the way its SDK channel does, at the game's <package>.wxapi.WXEntryActivity
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = "wx-code";
        // The answer echoes the request's state.
        answer.state = request.state;
        // Building WXEntryActivity with the answer intent delivers it the way WeChat would.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers(game, answer)).setup();
        await(() -> results.contains(1));
        // The WeChat account is expected to have platform 13.
        assertEquals(13, EvdavanPlatform.getInstance().getCurrentAccount(game).getPlatform());
    }

    @Test
    public void emailAccountSignsInAndRecoversItsPasswordByCode() throws Exception {
        post("/account/register", "username=player@example.com&password=oldpass&nick=Mailer");
        Activity game = initGame();
        final Activity start = openLogin(game);
        startScreen(start).emailLoginButton.performClick();
        // emailLoginButton opens a separate email screen, brought up with next.
        final Activity email = next(start);
        ((EditText) view(email, "lib_email")).setText("player@example.com");
        ((EditText) view(email, "lib_password")).setText("oldpass");
        view(email, "lib_login_button").performClick();
        await(() -> results.contains(1));

        // Cleared so that the later wait sees the login after recovery and not the first one.
        results.clear();
        view(email, "lib_forget_password").performClick();
        // lib_forget_password opens the recovery screen, and confirming there sends a code to the
        // address.
        final Activity find = next(email);
        ((EditText) view(find, "lib_account")).setText("player@example.com");
        view(find, "lib_confirm").performClick();
        await(() -> shadowOf(find).peekNextStartedActivity() != null);
        final Activity codeScreen = next(find);
        String code = post("/code/inbox", "to=player@example.com").replace("\"", "");
        ((EditText) ((ViewGroup) view(codeScreen, "lib_auth_code_view")).getChildAt(0)).setText(code);
        // The password field appears on the code screen only once the code is accepted.
        await(() -> view(codeScreen, "lib_password") != null);
        ((EditText) view(codeScreen, "lib_password")).setText("newpass1");
        view(codeScreen, "lib_confirm").performClick();
        await(() -> results.contains(1));
        assertEquals(0, new ApiClient(game).login("player@example.com", "newpass1").getCode());
        // After the reset the new password gives 0 and the old one gives 1.
        assertEquals(1, new ApiClient(game).login("player@example.com", "oldpass").getCode());
    }

    @Test
    public void requiredRealNameRejectsABadIdThenTheNextLoginPasses() throws Exception {
        // The server's app config is changed before initGame, so the game starts with it in place.
        post("/app/setConfig", "realNameType=2");
        Activity game = initGame();
        savedAccount(game, "unnamed");
        EvdavanPlatform.getInstance().loginForGame(game, results::add, true);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        final Activity form = next(game);
        // A saved account without a real name is sent to ActivityRealName before the game hears of
        // any login.
        assertTrue(form instanceof ActivityRealName);
        ((EditText) view(form, "lib_real_name_input_edit_text")).setText("Zhang San");
        ((EditText) view(form, "lib_ID_number_input_edit_text")).setText("12345");
        ((EditText) view(form, "lib_contact_input_edit_text")).setText("13800001111");
        view(form, "lib_real_name_authenticate_confirm_button").performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // The server rejects ID 12345, its message is shown as the toast, and the listener is not
        // called.
        await(() -> "invalid name or id number".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(results.isEmpty());

        ((EditText) view(form, "lib_ID_number_input_edit_text")).setText("110101199003077777");
        view(form, "lib_real_name_authenticate_confirm_button").performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // form::isFinishing serves as the wait condition.
        await(form::isFinishing);
        assertEquals(ResourceHelper.getString(form, "lib_real_name_commit_card_info_success"), ShadowToast.getTextOfLatestToast());
        // A fresh loginForGame now passes, and the submitted name is on the current account.
        EvdavanPlatform.getInstance().loginForGame(game, results::add, true);
        await(() -> results.contains(1));
        assertEquals("Zhang San", CorePlatform.getInstance().getCurrentAccount(game).getIdentification().getRealName());
    }

    @Test
    public void inactiveAccountIsActivatedWithACodeBeforeTheGameHearsOfTheLogin() throws Exception {
        // Turns on the activation requirement on the server before the game starts.
        post("/app/setConfig", "activationRequired=1");
        Activity game = initGame();
        savedAccount(game, "newcomer");
        EvdavanPlatform.getInstance().loginForGame(game, results::add, true);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        final Activity activate = next(game);
        assertTrue(results.isEmpty());

        ((EditText) view(activate, "lib_input_activation_num")).setText("not-a-code");
        view(activate, "lib_submit").performClick();
        // Real time is given for the request to answer before the main looper is idled; results
        // must still be empty after the wrong code.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        // The server issues a fresh code, with its quotes stripped as above.
        String code = post("/app/newActivationCode", "").replace("\"", "");
        // Moves the main looper's clock forward two seconds, so tasks posted with a delay in that
        // span run before the second submission.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ((EditText) view(activate, "lib_input_activation_num")).setText(code);
        view(activate, "lib_submit").performClick();
        await(() -> results.contains(1));
    }

    @Test
    public void tortatixWebLoginSignsInWithTheAccountItsPageHandsBack() throws Exception {
        Activity game = initGame();
        // doTortatixLogin starts the web login screen, whose WebView is expected to load base plus
        // /app/third/login.
        EvdavanPlatform.getInstance().doTortatixLogin(game, results::add);
        final Activity web = next(game);
        await(() -> shadowOf((WebView) view(web, "lib_webview")).getLastLoadedUrl() != null);
        WebView page = (WebView) view(web, "lib_webview");
        assertEquals(base + "/app/third/login", shadowOf(page).getLastLoadedUrl());

        // the platform's page signs the player in and redirects to its home with the account
        post("/account/register", "username=webuser&password=pw&nick=Web");
        Account signedIn = new ApiClient(game).login("webuser", "pw").getData();
        // The home URL carries the signed-in user's id, names and token, with flag=3 and
        // isActive=true, in its query.
        String home = base + "/m/home?userId=" + signedIn.getUserId() + "&username=webuser&nickname=Web&token="
                + signedIn.getToken() + "&flag=3&isActive=true";
        // The client returns true, handling the redirect itself, and signs the game in as that
        // user.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, home));
        await(() -> results.contains(1));
        assertEquals(signedIn.getUserId(), EvdavanPlatform.getInstance().getCurrentAccount(game).getUserId());
    }

    @Test
    public void aLoginWithTheGamesUserInfoOpensTheServiceTerms() throws Exception {
        Activity game = initGame();
        // CorePlatform is shared across tests, so the finally block sets the user info back to
        // null.
        CorePlatform.getInstance().setUserInfo(new UserInfo());
        try {
            Activity terms = openLogin(game);
            assertTrue(((BaseActivity) terms).getCurrentFragment() instanceof ServiceTermsFragment);
        } finally {
            CorePlatform.getInstance().setUserInfo(null);
        }
    }

    @Test
    public void tortatixWebLoginShowsAFailureMessageWithAnAmpersandWhole() throws Exception {
        Activity game = initGame();
        EvdavanPlatform.getInstance().doTortatixLogin(game, results::add);
        final Activity web = next(game);
        WebView page = (WebView) view(web, "lib_webview");
        // %26 is an encoded & inside the msg value; the toast must show the whole decoded text,
        // including the &.
        String home = base + "/m/home?error=2&msg=Name%20%26%20password%20needed";
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, home));
        assertEquals("Name & password needed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheRealNameFormShowsTheServersTips() throws Exception {
        post("/app/setConfig", "realNameType=2&realNameTips=Real names keep accounts safe");
        Activity game = initGame();
        // The tips come from the server config, so the test waits until LoginManager.getTips
        // returns them before starting the login.
        await(() -> "Real names keep accounts safe".equals(LoginManager.getTips(game)));
        savedAccount(game, "hurried");
        EvdavanPlatform.getInstance().loginForGame(game, results::add, true);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        final Activity form = next(game);
        form.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Backing out shows the server's tips in tipsWarnTextView instead of closing; leftBtn then
        // finishes the form.
        assertEquals("Real names keep accounts safe", ((TextView) view(form, "tipsWarnTextView")).getText().toString());
        view(form, "leftBtn").performClick();
        assertTrue(form.isFinishing());
    }
}
