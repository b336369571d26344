/*
 * Walks the account screens. loginForGame starts ActivityStartAccount, which opens on
 * AccountLoginFragment. Entering a registered account and pressing next shows
 * PasswordLoginFragment with a visible title bar and back arrow, while the first screen is only
 * hidden. The arrow brings the first screen back, and going back from it finishes the host, which
 * leaves ActivityStack once destroyed.
 */
package com.evdavan.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.login.AccountLoginFragment;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.ui.login.PasswordLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest extends AccountSdkTestBase {

    @Test
    public void aScreenOpensWithTitleAndBackArrowAndBackReturnsToThePreviousOne() throws Exception {
        post("/account/register", "username=13600002222&password=secret");
        Activity game = initGame();
        EvdavanPlatform.getInstance().loginForGame(game, code -> { }, true);
        // Under Robolectric the started activity is only recorded as an intent, so the host is
        // built from that intent by hand.
        Intent started = shadowOf(game).getNextStartedActivity();
        ActivityController<ActivityStartAccount> controller =
                Robolectric.buildActivity(ActivityStartAccount.class, started).setup();
        final BaseActivity host = controller.get();
        // Idles the main looper so the host's first fragment transaction is applied before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        final BaseFragment start = (BaseFragment) host.getCurrentFragment();
        assertTrue(start instanceof AccountLoginFragment);

        ((EditText) view(host, "lib_account")).setText("13600002222");
        view(host, "lib_next").performClick();
        await(() -> host.getCurrentFragment() instanceof PasswordLoginFragment);
        BaseFragment password = (BaseFragment) host.getCurrentFragment();
        assertEquals(View.VISIBLE, password.mTitleLayout.getVisibility());
        // The arrow is the first child of the title layout's first child.
        TextView arrow = (TextView) ((android.view.ViewGroup) password.mTitleLayout.getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertTrue(start.isHidden());

        arrow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getCurrentFragment() == start);
        assertTrue(!start.isHidden());
        assertTrue(!host.isFinishing());
        // Going back between fragments keeps the host on top of ActivityStack.
        assertEquals(host, ActivityStack.getInstance().getTopActivity());

        host.goBack(null); // back from the first screen closes the host, which leaves the stack
        assertTrue(host.isFinishing());
        // Destroying the finished host is what takes it off the stack.
        controller.pause().stop().destroy();
        assertNull(ActivityStack.getInstance().getTopActivity());
    }
}
