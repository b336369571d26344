/*
 * Checks ViewInjector.inject on an anonymous ModifyNickFragment subclass, so the @ViewId fields
 * sit one class up. The field nickInput must receive the only view in the tree, the one with
 * resource id lib_nick, and confirmButton, whose view is absent, must stay null.
 */
package com.evdavan.sdk.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.bind.ModifyNickFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {

    @Test
    public void fillsInheritedFieldsByResourceNameAndLeavesMissingViewsNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        EditText nick = new EditText(context);
        // The id comes from the resource name lib_nick in the app's package.
        nick.setId(context.getResources().getIdentifier("lib_nick", "id", context.getPackageName()));
        root.addView(nick);

        // A subclass instance: the @ViewId fields sit in its superclass.
        ModifyNickFragment fragment = new ModifyNickFragment() {
        };
        ViewInjector.inject(fragment, root);

        assertSame(nick, field(fragment, "nickInput"));
        assertNull(field(fragment, "confirmButton"));
    }

    private static Object field(Object target, String name) throws Exception {
        // Looks fields up on ModifyNickFragment itself because getDeclaredField on the anonymous
        // subclass would not find fields declared in its superclass.
        Field field = ModifyNickFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
