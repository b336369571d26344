package com.evdavan.sdk.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.bind.ModifyNickFragment;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private StubServer server;
    private Application context;

    @Before
    public void start() throws Exception {
        server = new StubServer();
        String base = server.start();
        System.setProperty(ApiClient.PROPERTY_HOST, base);
        context = RuntimeEnvironment.getApplication();
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/account/register").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write("username=settler&password=pw&nick=Settler".getBytes("UTF-8"));
        out.close();
        JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
    }

    @After
    public void stop() {
        System.clearProperty(ApiClient.PROPERTY_HOST);
        CorePlatform.getInstance().setCurrentAccount(null);
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static View view(ActivityContainer activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void nicknameEntryChangesTheNickAndRefusesATooLongOne() throws Exception {
        final Account account = new ApiClient(context).login("settler", "pw").getData();
        CorePlatform.getInstance().setCurrentAccount(account);
        final ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class,
                ActivityContainer.buildIntent(context, SettingFragment.class)).setup().get();

        view(activity, "lib_setting_nick").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof ModifyNickFragment);

        ((EditText) view(activity, "lib_nick")).setText("a-nickname-far-too-long-for-the-rule");
        view(activity, "lib_confirm").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof ModifyNickFragment);

        ((EditText) view(activity, "lib_nick")).setText("Renamed");
        view(activity, "lib_confirm").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getCurrentFragment() instanceof SettingFragment;
            }
        });
        assertEquals("Renamed", new ApiClient(context).getAccountInfo("" + account.getUserId(), account.getToken()).getData().getNick());
    }
}
