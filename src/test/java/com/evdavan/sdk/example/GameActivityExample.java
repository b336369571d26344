package com.evdavan.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.CorePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs GameActivity in Robolectric against the stub server: the player (phone and password from the
 * system properties example.phone / example.password) is known to the server, the storage
 * permission is granted, and the login screens the SDK opens are filled in as the player would.
 * Run: mvn -q -B test -Dtest=GameActivityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityExample extends AccountSdkTestBase {

    @Test
    public void run() throws Exception {
        String phone = System.getProperty("example.phone", "13800001234");
        String password = System.getProperty("example.password", "secret");
        post("/account/register", "username=" + phone + "&password=" + password + "&nick=Player");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        final Activity login = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) view(login, "lib_account")).setText(phone);
        view(login, "lib_next").performClick();
        await(() -> view(login, "lib_password") != null);
        ((EditText) view(login, "lib_password")).setText(password);
        view(login, "lib_login_button").performClick();
        await(() -> CorePlatform.getInstance().getCurrentAccount(game) != null && login.isFinishing());
    }
}
