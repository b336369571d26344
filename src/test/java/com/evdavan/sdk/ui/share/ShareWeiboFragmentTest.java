/*
 * Tests the sharing flows: the share picker opened by openPickerToShare, the Weibo share page, the
 * binding tip for an account without Weibo, and WeChat. Robolectric only records started
 * activities, so each test builds the next screen from the intent its previous screen started. The
 * share listener's result codes are collected in a list, and the tests expect [1] when no Weibo
 * app is installed, [1, 0] after Weibo answers with success, and [2] after a cancelled WeChat
 * share.
 */
package com.evdavan.sdk.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.bind.ShareFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.ActivityContainer;
import com.sina.weibo.sdk.WbSdk;
import com.evdavan.sdk.ui.login.WXEntryActivity;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareWeiboFragmentTest extends AccountSdkTestBase {

    @Test
    public void pickerHandsTheTextToWeiboAndTheListenerHearsTheAnswer() throws Exception {
        Activity game = initGame();
        // The Weibo login is saved to AccountStore and then cleared from memory, so the share flow
        // has only the saved account to go on.
        AccountStore.saveCurrentAccount(game, new ApiClient(game).loginByWeibo("weibo-token", "3600").getData());
        CorePlatform.getInstance().setCurrentAccount(null);
        List<Integer> heard = new ArrayList<>();
        EvdavanPlatform.getInstance().openPickerToShare(game, "Title", "http://127.0.0.1/", "my score", null, null, heard::add);
        // The picker is built from the intent the game started.
        Activity picker = Robolectric.buildActivity(ActivityContainer.class, shadowOf(game).getNextStartedActivity()).setup().get();
        view(picker, "lib_share_weibo").performClick();
        // Choosing a target finishes the picker and starts the share page.
        assertTrue(picker.isFinishing());

        ActivityController<ActivityContainer> controller = Robolectric.buildActivity(ActivityContainer.class,
                shadowOf(picker).getNextStartedActivity()).setup();
        ActivityContainer page = controller.get();
        assertTrue(page.getCurrentFragment() instanceof ShareWeiboFragment);
        assertEquals("my score", ((EditText) view(page, "lib_share_content")).getText().toString());
        view(page, "lib_confirm").performClick();
        // The listener hears 1 at once, and no activity is started.
        assertEquals("[1]", heard.toString()); // no Weibo app

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = WbSdk.WEIBO_PACKAGE;
        // Registering the Weibo package makes the second confirm hand the text to that app.
        shadowOf(game.getPackageManager()).installPackage(weibo);
        view(page, "lib_confirm").performClick();
        // The intent targets the Weibo package and carries the edited text.
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(WbSdk.WEIBO_PACKAGE, sent.getPackage());
        assertEquals("my score", sent.getStringExtra(WbShareHandler.EXTRA_TEXT));
        // the Weibo app answers by starting the sharing screen again
        controller.pause().newIntent(new Intent().putExtra(WbShareHandler.EXTRA_RESULT, WbShareHandler.RESULT_OK)).resume();
        // The answer adds 0 to the list, and the share page finishes.
        assertEquals("[1, 0]", heard.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void weiboShareOfAnAccountWithoutWeiboPassesTheBindingTipFirst() throws Exception {
        Activity game = initGame();
        // This saved account has no Weibo binding, so the share first goes to ActivityLogin
        // showing the ShareFragment tip.
        savedAccount(game, "unbound");
        EvdavanPlatform.getInstance().shareToSinaWeibo(game, "plain text", null, code -> { });
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), started.getComponent().getClassName());
        ActivityLogin tip = Robolectric.buildActivity(ActivityLogin.class, started).setup().get();
        assertTrue(tip.getCurrentFragment() instanceof ShareFragment);
        view(tip, "lib_confirm").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the tip moves on to the Weibo share page, with the shared text already filled
        // in.
        assertTrue(tip.getCurrentFragment() instanceof ShareWeiboFragment);
        assertEquals("plain text", ((EditText) tip.getCurrentFragment().getView().findViewById(
                ResourceHelper.getViewId(tip, "lib_share_content"))).getText().toString());
    }

    @Test
    public void pickerSharesToWeChatAndTheListenerHearsItsAnswer() throws Exception {
        Activity game = initGame();
        // WeChat is both installed and initialised, so the picker's WeChat button can hand off to
        // it.
        installWeChat(game);
        EvdavanPlatform.getInstance().initWeixin(game, "wx0000000000000001");
        List<Integer> heard = new ArrayList<>();
        EvdavanPlatform.getInstance().openPickerToShare(game, "Title", "http://127.0.0.1/", "my score", null, null, heard::add);
        Activity picker = Robolectric.buildActivity(ActivityContainer.class, shadowOf(game).getNextStartedActivity()).setup().get();
        view(picker, "lib_share_weixin").performClick();
        // This start is looked up on the application's shadow, not the picker's.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());

        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Building WXEntryActivity from the answer intent plays WeChat's reply: a user cancel
        // reaches the listener as 2.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers(game, answer)).setup();
        assertEquals("[2]", heard.toString());
    }
}
