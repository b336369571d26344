package com.evdavan.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.AsyncTask;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import stubserver.StubServer;

/** The stub server on loopback, a game that has set up the account SDK, and waiting for its tasks. */
public abstract class AccountSdkTestBase {

    protected StubServer server;
    protected String base;

    @Before
    public void start() throws Exception {
        SdkTestState.reset();
        server = new StubServer();
        base = server.start();
        System.setProperty(ApiClient.PROPERTY_HOST, base);
    }

    @After
    public void stop() throws Exception {
        // tasks still running end in this test, not in the next one's looper: a task handed to a
        // worker that has not started yet is not counted as active, so the pool must stay idle
        // for several polls in a row
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] idlePolls = {0};
        await(() -> (idlePolls[0] = tasks.getActiveCount() == 0 ? idlePolls[0] + 1 : 0) >= 5);
        System.clearProperty(ApiClient.PROPERTY_HOST);
        server.stop();
    }

    /** Posts the form to the stub server and returns the answer's data. */
    protected JsonElement call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject().get("data");
    }

    protected String post(String path, String form) throws Exception {
        JsonElement data = call(path, form);
        return data == null ? null : data.toString();
    }

    /** Lets the tasks' threads and the main looper run until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    protected static View view(Activity activity, String name) {
        return activity.findViewById(ResourceHelper.getViewId(activity, name));
    }

    /** A game activity after init (storage granted) and initAppInfo. */
    protected Activity initGame() throws Exception {
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int[] init = {99};
        EvdavanPlatform.getInstance().init(game, state -> init[0] = state);
        await(() -> init[0] != 99);
        EvdavanPlatform.getInstance().initAppInfo(game, 1001, "appkey");
        return game;
    }

    /** An account the server knows, saved on the device as the current one, as a former login leaves it. */
    protected Account savedAccount(Activity game, String name) throws Exception {
        post("/account/register", "username=" + name + "&password=pw&nick=" + name);
        Account account = new ApiClient(game).login(name, "pw").getData();
        AccountStore.saveCurrentAccount(game, account);
        CorePlatform.getInstance().setCurrentAccount(null);
        return account;
    }

    /** The WeChat app, signed as the real SDK checks it. */
    public static void installWeChat(Activity game) throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(game.getPackageManager()).installPackage(weChat);
    }

    /** WeChat answers the way its SDK channel does; returns the start of the game's <package>.wxapi.WXEntryActivity. */
    protected static Intent weChatAnswers(Activity game, BaseResp answer) {
        MMessageActV2.Args reply = new MMessageActV2.Args();
        reply.targetPkgName = game.getPackageName();
        reply.content = "weixin://sendresp";
        reply.bundle = new Bundle();
        answer.toBundle(reply.bundle);
        reply.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        ContextWrapper weChatApp = new ContextWrapper(game.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChatApp, reply));
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(game.getPackageManager().resolveActivity(entry, 0) != null);
        return entry;
    }

}
