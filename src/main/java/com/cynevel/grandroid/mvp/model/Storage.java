package com.cynevel.grandroid.mvp.model;

/**
 * Preferences lasts across restarts (SharedPreferences); Memory lasts as long as the process.
 */
public enum Storage {
    Preferences,
    Memory
}
