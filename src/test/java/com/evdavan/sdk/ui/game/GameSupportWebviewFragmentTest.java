/*
 * Checks that the customer service and policy entry points of EvdavanPlatform start an
 * ActivityContainer hosting GameSupportWebviewFragment, and that its WebView loads the expected
 * address. loadedUrl builds the started activity, finds its WebView with webView, and reads the
 * last URL recorded by Robolectric's shadow.
 */
package com.evdavan.sdk.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.ActivityContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSupportWebviewFragmentTest extends AccountSdkTestBase {

    /**
     * Depth-first search of the view tree that returns the first WebView in child order, or null
     * when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String loadedUrl(Intent started) {
        ActivityContainer page = Robolectric.buildActivity(ActivityContainer.class, started).setup().get();
        // Fails early if the intent opens a different fragment, before the WebView is searched
        // for.
        assertTrue(page.getCurrentFragment() instanceof GameSupportWebviewFragment);
        return shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl();
    }

    @Test
    public void customerServiceAndPolicyPagesLoadTheirUrls() throws Exception {
        Activity game = initGame();
        Account account = savedAccount(game, "helped");
        EvdavanPlatform.getInstance().startCustomer(game);
        String customer = loadedUrl(shadowOf(game).getNextStartedActivity());
        // Only the prefix is compared, because the token value is not known here; the URL is
        // passed as the message so a failure shows it. The uid must be the saved account's user
        // id.
        assertTrue(customer, customer.startsWith(base + "/app/customer?uid=" + account.getUserId() + "&token="));

        EvdavanPlatform.getInstance().openPolicyOnWebView(game, base + "/policy.html");
        // The policy address passed in is loaded exactly as given.
        assertEquals(base + "/policy.html", loadedUrl(shadowOf(game).getNextStartedActivity()));
    }
}
