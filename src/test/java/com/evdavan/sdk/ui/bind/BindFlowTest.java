/*
 * Robolectric tests that drive the phone-binding and real-name screens hosted in ActivityContainer
 * against the server reached through the base class's call helper and ApiClient. Before each test,
 * signIn registers and logs in a fresh account and makes it the current account, so every screen
 * opened afterwards acts for that user. Each test builds an ActivityContainer from an intent,
 * types into views found in the current fragment, and waits for a screen change, a toast or the
 * activity finishing. phoneBroadcasts must be called before a flow starts so that every
 * BIND_OR_VERIFY_PHONE value is collected. Outcomes are checked in the collected broadcasts, in
 * the locally held account and in the account the server returns.
 */
package com.evdavan.sdk.ui.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.view.VerifyCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BindFlowTest extends AccountSdkTestBase {

    private Application context;
    /**
     * The account signIn logged in; its user id and token identify the user to the server in the
     * assertions.
     */
    private Account account;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Registers a user named binder with the same password the next line logs in with; no
        // phone is given, so each test starts from an account without one.
        call("/account/register", "username=binder&password=pw&nick=Binder");
        account = new ApiClient(context).login("binder", "pw").getData();
        // Making it current lets the screens and getCurrentAccount act for this user without
        // running a login flow.
        CorePlatform.getInstance().setCurrentAccount(account);
    }

    /** Every BIND_OR_VERIFY_PHONE broadcast's value, in order. */
    private List<Integer> phoneBroadcasts() {
        // The receiver fills this list as broadcasts arrive, so the caller keeps the reference and
        // reads it after the flow ends; a broadcast without the extra is recorded as 0.
        final List<Integer> broadcasts = new ArrayList<Integer>();
        // Only broadcasts sent after this registration are seen, which is why tests call this
        // before starting a flow.
        EvdavanPlatform.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getIntExtra("bind_or_verify_phone", 0));
            }
        }, new String[] {EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST});
        return broadcasts;
    }

    /**
     * Types the value /code/inbox returns for the given phone into the code field; no test clicks
     * after it, so setting the text is enough for the screen to act.
     */
    private void enterCodeSentTo(ActivityContainer activity, String to) throws Exception {
        codeInput(activity).setText(call("/code/inbox", "to=" + to).getAsString());
    }

    /** The view in the screen shown: the screens below it keep theirs, with the same ids. */
    private static <T extends View> T view(ActivityContainer activity, String name) {
        // The cast is unchecked: T comes from the call site, so a wrong type fails where the
        // result is used. A name with no id resource gives identifier 0 and no view.
        return (T) activity.getCurrentFragment().getView().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static EditText codeInput(ActivityContainer activity) {
        VerifyCodeView codeView = view(activity, "lib_auth_code_view");
        // The code field is read as child 0 of the VerifyCodeView, which is treated as a
        // ViewGroup.
        return (EditText) ((ViewGroup) codeView).getChildAt(0);
    }

    @Test
    public void phoneIsBoundOnlyWithTheCodeTheServerSent() throws Exception {
        // Collecting starts here, so a broadcast sent for the wrong code below would show up in
        // the list.
        final List<Integer> broadcasts = phoneBroadcasts();
        // What startBindOrChangeBindPhone opens for an account without a phone.
        Intent intent = ActivityContainer.buildIntent(context, BindPhoneFragment.class);
        intent.putExtra("extra_bind_phone_type", (short) 2);
        intent.putExtra("source", ResourceHelper.GAME_KEY);
        intent.putExtra("dfgaAuthCodeType", "12-3");
        // setup takes the activity through create, start and resume, so the fragment named in the
        // intent is showing before any view is looked up.
        final ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();

        final String phone = "13800005678";
        ((EditText) view(activity, "lib_bind_account")).setText(phone);
        // Confirming the typed phone leads to BindAuthFragment; the wait covers that screen
        // change.
        view(activity, "lib_confirm").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getCurrentFragment() instanceof BindAuthFragment;
            }
        });
        // Read only after the code screen appears, so it is the code issued for this phone.
        String code = call("/code/inbox", "to=" + phone).getAsString();

        // Picks a code that cannot match the real one: if the server sent 000000 the test enters
        // 111111, otherwise it enters 000000.
        codeInput(activity).setText("000000".equals(code) ? "111111" : "000000");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A toast is the sign that the wrong code was rejected.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The wrong code keeps the screen open and sends no broadcast.
        assertFalse(activity.isFinishing());
        assertTrue(broadcasts.isEmpty());

        // The same field is reused; replacing its text with the server's code submits again.
        codeInput(activity).setText(code);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // A successful bind sends exactly one broadcast, with value 1, and the new phone appears
        // both on the locally held account and in what the server returns for this user id and
        // token.
        assertEquals("[1]", broadcasts.toString());
        assertEquals(phone, CorePlatform.getInstance().getCurrentAccount(context).getPhone());
        assertEquals(phone, new ApiClient(context).getAccountInfo("" + account.getUserId(), account.getToken()).getData().getPhone());
    }

    @Test
    public void realNameFormRefusesABadIdAndTellsTheListenerOnSuccess() throws Exception {
        // An array, so the anonymous listener can count calls through a final local; exactly one
        // call is expected.
        final int[] told = new int[1];
        LoginManager.getInstance().setIdentificationListener(new EvdavanPlatform.OnIdentificationListener() {
            @Override
            public void identificationFinished() {
                told[0]++;
            }
        });
        Intent intent = ActivityContainer.buildIntent(context, RealNameFragment.class);
        intent.putExtra("source", ResourceHelper.GAME_KEY);
        final ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        ((TextView) view(activity, "lib_real_name_input_edit_text")).setText("张三");
        ((TextView) view(activity, "lib_contact_input_edit_text")).setText("13800001111");

        ((TextView) view(activity, "lib_ID_number_input_edit_text")).setText("");
        // With an empty ID number no confirm dialog opens; Robolectric resets the latest dialog
        // between tests, so null here means this click showed none.
        view(activity, "lib_real_name_authenticate_confirm_button").performClick();
        assertNull(ShadowDialog.getLatestDialog());

        ((TextView) view(activity, "lib_ID_number_input_edit_text")).setText("11010519491231002X");
        // A valid ID number opens a confirm dialog, and its 确定 button is found among the dialog
        // window's views and clicked to submit.
        view(activity, "lib_real_name_authenticate_confirm_button").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        Button ok = findButton(confirm.getWindow().getDecorView(), "确定");
        ok.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The listener is told once, and the submitted name is held on the current account's
        // identification.
        assertEquals(1, told[0]);
        assertEquals("张三", CorePlatform.getInstance().getCurrentAccount(context).getIdentification().getRealName());
    }

    @Test
    public void theRealNameDetailsScreenSurvivesARotation() throws Exception {
        // Submits the real name to the server first and stores the returned identification on the
        // signed-in account, so the screen has confirmed details to show.
        account.setIdentification(new ApiClient(context).submitRealName("" + account.getUserId(), account.getToken(),
                "张三", "11010519491231002X", "13800001111").getData());
        Intent intent = ActivityContainer.buildIntent(context, RealNameFragment.class);
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The rotation is simulated by calling onConfigurationChanged on the fragment with a
        // landscape copy of the current configuration; the activity itself is not recreated.
        activity.getCurrentFragment().onConfigurationChanged(landscape);
        // Looked up after the change, so the name must be present in the views the fragment shows
        // once it has handled the new configuration.
        assertTrue(((TextView) view(activity, "lib_real_name_confirmed_text_view")).getText().toString().contains("张三"));
    }

    /**
     * Depth-first search for a Button whose text equals text exactly; the first match in child
     * order wins, and null is returned when nothing matches, which makes the click that follows
     * fail.
     */
    private static Button findButton(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void verifyingTheBoundPhoneBroadcastsBindThenVerify() throws Exception {
        // The account is saved with 13800007777, the number the code is later sent to.
        final Activity game = initGame();
        savedAccount(game, "13800007777");
        // Broadcasts are collected only from here on, after the account is saved.
        final List<Integer> broadcasts = phoneBroadcasts();
        EvdavanPlatform.getInstance().verifyPhoneState(game);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits until an activity has been started; peek leaves the intent queued
                // for getNextStartedActivity below.
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        final ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Because the account already has this phone, no number is asked for and the first screen
        // is the code screen.
        assertTrue(activity.getCurrentFragment() instanceof BindAuthFragment);
        enterCodeSentTo(activity, "13800007777");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Two broadcasts arrive, 1 and then 2.
        assertEquals("[1, 2]", broadcasts.toString());
    }

    @Test
    public void boundPhoneIsChangedAfterTheOldOnesCode() throws Exception {
        Activity game = initGame();
        Account saved = savedAccount(game, "13800008888");
        final List<Integer> broadcasts = phoneBroadcasts();
        // Unlike after verifyPhoneState, the started intent is read at once, without waiting.
        EvdavanPlatform.getInstance().startBindOrChangeBindPhone(game);
        final ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // An account that has a phone gets ChangePhoneFragment rather than BindPhoneFragment.
        assertTrue(activity.getCurrentFragment() instanceof ChangePhoneFragment);
        // Confirming leads to CancelBindAuthFragment, which takes a code sent to the old phone;
        // only after that code does BindPhoneFragment ask for the new number.
        view(activity, "lib_confirm").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getCurrentFragment() instanceof CancelBindAuthFragment;
            }
        });
        enterCodeSentTo(activity, "13800008888");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getCurrentFragment() instanceof BindPhoneFragment;
            }
        });
        ((EditText) view(activity, "lib_bind_account")).setText("13900009999");
        view(activity, "lib_confirm").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getCurrentFragment() instanceof BindAuthFragment;
            }
        });
        enterCodeSentTo(activity, "13900009999");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The whole change sends only one broadcast, with value 1, and the server holds the new
        // number for the saved account's user id and token.
        assertEquals("[1]", broadcasts.toString());
        assertEquals("13900009999", new ApiClient(game).getAccountInfo("" + saved.getUserId(), saved.getToken()).getData().getPhone());
    }
}
