/*
 * Exercises ApiClient and LoginManager against the test server that post() from AccountSdkTestBase
 * also reaches. Each test seeds accounts or reads server state through post(), then checks the
 * result codes the client returns. It covers password login and token checks, phone-code sign-up,
 * and forum publishing, listing and searching for the account installed on the CorePlatform
 * singleton.
 */
package com.evdavan.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountCheckResult;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.ThemeListData;
import com.evdavan.sdk.manager.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends AccountSdkTestBase {

    /**
     * Robolectric's application, set before each test and passed to every client and LoginManager
     * call.
     */
    private Application context;

    @Before
    public void context() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void passwordLoginSignsInARegisteredAccount() throws Exception {
        post("/account/register", "username=player1&password=secret&nick=Player");

        // A wrong password yields code 1, while the right one below yields 0.
        ApiResult<Account> wrong = LoginManager.loginWithCredentials(context, "player1", "guess");
        assertEquals(1, wrong.getCode());

        ApiResult<Account> ok = LoginManager.loginWithCredentials(context, "player1", "secret");
        assertEquals(0, ok.getCode());
        assertEquals("Player", ok.getData().getNick());
        // The user id is turned into a string by concatenation; the token from login is accepted,
        // while the token "stale" gives 10004.
        assertEquals(0, new ApiClient(context).getAccountInfo("" + ok.getData().getUserId(), ok.getData().getToken()).getCode());
        assertEquals(10004, new ApiClient(context).getAccountInfo("" + ok.getData().getUserId(), "stale").getCode());
    }

    @Test
    public void phoneCodeRegistersOnlyWithTheCodeTheServerSent() throws Exception {
        ApiClient client = new ApiClient(context);
        String phone = "13800001234";
        assertFalse(((AccountCheckResult) client.checkAccount(phone).getData()).isRegistered());
        assertEquals(0, client.sendPhoneAuthCode("86", phone, 16).getCode());
        // The post() to /code/inbox yields the code sent to this phone wrapped in quotes, which
        // are stripped.
        String code = post("/code/inbox", "to=" + phone).replace("\"", "");

        // Picks a code that surely differs from the real one: if the real code is 000000 it sends
        // 111111, otherwise 000000, and expects failure.
        assertEquals(1, client.verifyPhoneAuthCode(phone, "000000".equals(code) ? "111111" : "000000").getCode());
        // Logging in before a successful verification also fails with code 1.
        assertEquals(1, client.loginByAuthCode("86", phone).getCode());
        assertEquals(0, client.verifyPhoneAuthCode(phone, code).getCode());
        ApiResult<Account> login = client.loginByAuthCode("86", phone);
        assertEquals(0, login.getCode());
        assertTrue(login.getData().isNewLogin());
        assertTrue(((AccountCheckResult) client.checkAccount(phone).getData()).isRegistered());
        assertEquals(10008, client.checkAccountAvailable(phone).getCode());
    }

    @Test
    public void forumPublishesAndListsForTheCurrentAccount() throws Exception {
        post("/account/register", "username=writer&password=pw");
        ApiClient client = new ApiClient(context);
        Account writer = client.login("writer", "pw").getData();
        CorePlatform.getInstance().setCurrentAccount(writer);

        // The four-argument overload with whitespace-only content is expected to be rejected with
        // 101245; the five-argument call below publishes.
        assertEquals(101245, client.publishTheme(1, "Title", " ", new ArrayList<Integer>()).getCode());
        assertEquals(0, client.publishTheme(1, 2, "Title", "first theme", new ArrayList<Integer>()).getCode());
        ApiResponse<ThemeListData> list = client.getThemeList(1, 2, 0L);
        assertEquals(0, list.getCode());
        assertEquals(1, list.getData().getTotalCount());
        // Searching for a word of the content finds the same theme the list returned.
        assertEquals(list.getData().getThemes().get(0).getId(), client.searchThemes("first", 1).getData().getThemes().get(0).getId());
        assertEquals(0, client.searchThemes("absent", 1).getData().getTotalCount());

        // getUserThemes takes no credentials, so the 10004 below comes from the stale token on the
        // account installed here.
        writer.setToken("stale");
        CorePlatform.getInstance().setCurrentAccount(writer);
        assertEquals(10004, client.getUserThemes(0).getCode());
    }
}
