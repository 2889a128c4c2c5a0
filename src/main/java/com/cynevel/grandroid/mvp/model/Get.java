package com.cynevel.grandroid.mvp.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Returns what is stored under the key value(), or the default when nothing is.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Get {
    DefaultValue defaultValue();

    Storage storage();

    String value();
}
