package com.evdavan.sdk.util;

import android.content.Context;
import android.view.View;

import com.evdavan.sdk.annotation.ViewId;

import java.lang.reflect.Field;

/**
 * Fills the {@link ViewId} fields of target, its superclasses' too, with the views of root found
 * by resource name in the app's package. A name the layout does not hold leaves its field null.
 */
public final class ViewInjector {

    private ViewInjector() {
    }

    public static void inject(Object target, View root) {
        Context context = root.getContext();
        String packageName = context.getPackageName();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null) {
                    continue;
                }
                String name = viewId.name().length() > 0 ? viewId.name() : viewId.value();
                int id = context.getResources().getIdentifier(name, viewId.type(), packageName);
                if (id == 0) {
                    continue;
                }
                View view = root.findViewById(id);
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(target, view);
                    } catch (IllegalAccessException e) {
                        LogUtil.error("ViewInjector", "cannot set " + field.getName() + ": " + e.getMessage());
                    }
                }
            }
        }
    }

    public static void injectView(Object target, View root) {
        inject(target, root);
    }

    public static void injectViews(Object target, View root) {
        inject(target, root);
    }
}
