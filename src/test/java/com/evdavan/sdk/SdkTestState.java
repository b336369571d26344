/*
 * Puts the SDK's process-wide state back to empty between tests by reflection. Both database
 * manager singletons are dropped, so the next getInstance opens fresh ones. The current account
 * and a helper field are cleared, the last click time is set to zero and the activity set is
 * emptied. Call reset before a test touches any of them.
 */
package com.evdavan.sdk;

import com.evdavan.sdk.db.AccountDBManager;
import com.evdavan.sdk.db.ChatDBManager;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.util.ClickUtil;

import java.lang.reflect.Field;

/** The account SDK keeps process-wide singletons; each test starts them from its own files. */
public final class SdkTestState {

    private SdkTestState() {
    }

    public static void reset() throws Exception {
        Field field = AccountDBManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        Field chats = ChatDBManager.class.getDeclaredField("instance");
        chats.setAccessible(true);
        chats.set(null, null);
        CorePlatform.getInstance().setCurrentAccount(null);
        org.robolectric.util.ReflectionHelpers.setField(CorePlatform.getInstance(), "tencentHelper", null);
        Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        Field activities = ActivityStack.class.getDeclaredField("activities");
        activities.setAccessible(true);
        ((java.util.Set<?>) activities.get(ActivityStack.getInstance())).clear();
    }
}
