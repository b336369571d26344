package com.evdavan.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that {@link com.evdavan.sdk.util.ViewInjector} fills: the view whose
 * resource of the given type (normally "id") is named name (or value).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewId {

    String name() default "";

    String value() default "";

    String type() default "id";
}
