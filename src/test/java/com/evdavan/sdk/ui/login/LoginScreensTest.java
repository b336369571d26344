package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends AccountSdkTestBase {

    private final List<Integer> results = new ArrayList<>();

    /** The game asks for a login; the screen the SDK starts is brought up as Android would. */
    private Activity openLogin(Activity game) {
        EvdavanPlatform.getInstance().loginForGame(game, results::add, true);
        return next(game);
    }

    private static Activity next(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) classOf(started), started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void backOutOfTheStartScreenReportsCancel() throws Exception {
        Activity game = initGame();
        Activity login = openLogin(game);
        assertTrue(login instanceof ActivityStartAccount);
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3]", results.toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void newPhoneGetsACodeAndSignsInWithIt() throws Exception {
        Activity game = initGame();
        final Activity login = openLogin(game);
        ((EditText) view(login, "lib_account")).setText("13900005678");
        view(login, "lib_next").performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity codeScreen = next(login);
        assertTrue(codeScreen instanceof ActivityAuthCode);

        String code = post("/code/inbox", "to=13900005678").replace("\"", "");
        EditText codeInput = (EditText) ((ViewGroup) view(codeScreen, "lib_auth_code_view")).getChildAt(0);
        codeInput.setText(code);
        await(() -> results.contains(1));
        Account account = EvdavanPlatform.getInstance().getCurrentAccount(game);
        assertEquals("5678", account.getPhone());
    }
}
