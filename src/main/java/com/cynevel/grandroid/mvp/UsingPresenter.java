package com.cynevel.grandroid.mvp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the presenter of a screen. A singleton presenter is shared by every instance of the
 * screen; otherwise each instance gets its own.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UsingPresenter {
    Class<? extends GrandroidPresenter> value();

    boolean singleton() default true;
}
