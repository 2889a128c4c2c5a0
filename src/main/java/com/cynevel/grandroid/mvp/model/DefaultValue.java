package com.cynevel.grandroid.mvp.model;

/**
 * What a @Get returns when its key is missing.
 */
public enum DefaultValue {
    NULL
}
