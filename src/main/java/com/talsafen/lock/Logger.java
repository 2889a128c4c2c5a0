/*
 * Static helpers that write to Android's log under one fixed tag. log, debug and logDebug share
 * debug level, info and logInfo share info level, and logError adds the stack trace.
 */
package com.talsafen.lock;

import android.util.Log;

public class Logger {

    private static final String TAG = "EzSet";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }
}
