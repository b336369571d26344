/*
 * Tests the settings screen row by row: before each test the user "settler" is registered, and
 * each test logs in, sets the current account and opens SettingFragment in an ActivityContainer.
 * The tests click a row, follow the fragment changes it causes, and check the outcome both on
 * screen and on the server through ApiClient.getAccountInfo. Verification codes are not typed by
 * hand: enterCodeSentTo fetches the code the stub recorded for an address and types it into the
 * code view.
 */
package com.evdavan.sdk.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.bind.BindAuthFragment;
import com.evdavan.sdk.ui.bind.BindEmailFragment;
import com.evdavan.sdk.ui.bind.BindStateFragment;
import com.evdavan.sdk.ui.bind.CancelBindAuthFragment;
import com.evdavan.sdk.ui.bind.ModifyNickFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest extends AccountSdkTestBase {

    private Application context;

    @Before
    public void register() throws Exception {
        context = RuntimeEnvironment.getApplication();
        call("/account/register", "username=settler&password=pw&nick=Settler");
    }

    private ActivityContainer openSettings() {
        return Robolectric.buildActivity(ActivityContainer.class, ActivityContainer.buildIntent(context, SettingFragment.class)).setup().get();
    }

    /** Types the code the server sent to the address into the code screen. */
    private void enterCodeSentTo(ActivityContainer activity, String to) throws Exception {
        String code = call("/code/inbox", "to=" + to).getAsString();
        ((EditText) ((ViewGroup) view(activity, "lib_auth_code_view")).getChildAt(0)).setText(code);
    }

    @Test
    public void nicknameEntryChangesTheNickAndRefusesATooLongOne() throws Exception {
        final Account account = new ApiClient(context).login("settler", "pw").getData();
        CorePlatform.getInstance().setCurrentAccount(account);
        final ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class,
                ActivityContainer.buildIntent(context, SettingFragment.class)).setup().get();

        view(activity, "lib_setting_nick").performClick();
        // Idling delivers the fragment change that the click posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof ModifyNickFragment);

        ((EditText) view(activity, "lib_nick")).setText("a-nickname-far-too-long-for-the-rule");
        view(activity, "lib_confirm").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof ModifyNickFragment);

        ((EditText) view(activity, "lib_nick")).setText("Renamed");
        view(activity, "lib_confirm").performClick();
        // A valid nick is saved on the server, and the screen returns to settings.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getCurrentFragment() instanceof SettingFragment;
            }
        });
        // Reads the nick back from the server, so the check does not rely on the local account
        // object.
        assertEquals("Renamed", new ApiClient(context).getAccountInfo("" + account.getUserId(), account.getToken()).getData().getNick());
        // back on the settings screen its row shows the new nick
        assertTrue(((TextView) view(activity, "lib_setting_nick")).getText().toString().endsWith(" Renamed"));
    }

    @Test
    public void emailEntryBindsAnEmailThenCancelsThatBinding() throws Exception {
        final Account account = new ApiClient(context).login("settler", "pw").getData();
        CorePlatform.getInstance().setCurrentAccount(account);
        final ActivityContainer bind = openSettings();
        // No email is bound yet, so the email row opens the bind screen.
        view(bind, "lib_setting_email").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bind.getCurrentFragment() instanceof BindEmailFragment);
        ((EditText) view(bind, "lib_bind_account")).setText("settler@example.com");
        view(bind, "lib_confirm").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.getCurrentFragment() instanceof BindAuthFragment;
            }
        });
        enterCodeSentTo(bind, "settler@example.com");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.getCurrentFragment() instanceof BindStateFragment;
            }
        });
        // The bound email must appear in both places: on the local current account and on the
        // server.
        assertEquals("settler@example.com", CorePlatform.getInstance().getCurrentAccount(context).getEmail());
        assertEquals("settler@example.com", new ApiClient(context).getAccountInfo("" + account.getUserId(), account.getToken()).getData().getEmail());

        // with an email bound, the same entry verifies it by a code and then unbinds it
        final ActivityContainer cancel = openSettings();
        view(cancel, "lib_setting_email").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing confirm on the screen for a bound email leads to code verification before
        // unbinding.
        view(cancel, "lib_confirm").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cancel.getCurrentFragment() instanceof CancelBindAuthFragment;
            }
        });
        enterCodeSentTo(cancel, "settler@example.com");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cancel.getCurrentFragment() instanceof BindEmailFragment;
            }
        });
        // Once unbound, the server reports no email at all, rather than an empty string.
        assertNull(new ApiClient(context).getAccountInfo("" + account.getUserId(), account.getToken()).getData().getEmail());
    }

    @Test
    public void realNameEntryShowsTheVerifiedAccountsData() throws Exception {
        Account account = new ApiClient(context).login("settler", "pw").getData();
        // Submits the real-name data, then reloads the account from the server, so the current
        // account carries the verified fields that the screen displays.
        new ApiClient(context).submitRealName("" + account.getUserId(), account.getToken(), "张三", "11010519491231002X", "13800001111");
        CorePlatform.getInstance().setCurrentAccount(new ApiClient(context).getAccountInfo("" + account.getUserId(), account.getToken()).getData());
        ActivityContainer activity = openSettings();
        view(activity, "lib_setting_real_name").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The name is shown after a colon and a space.
        assertTrue(((TextView) view(activity, "lib_real_name_confirmed_text_view")).getText().toString().endsWith(": 张三"));
        // The ID number keeps its first four and last four characters and masks the rest.
        assertTrue(((TextView) view(activity, "lib_ID_number_confirmed_text_view")).getText().toString().endsWith(": 1101**********002X"));
        // The phone number keeps its first three and last four digits, after a label ending in a
        // full-width colon.
        assertEquals("联系方式：138****1111", ((TextView) view(activity, "lib_contact_textView")).getText().toString());
    }
}
