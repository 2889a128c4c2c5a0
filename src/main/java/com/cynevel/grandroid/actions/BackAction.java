/*
 * Simulates a press of the Back key by dispatching a key-down and then a key-up KEYCODE_BACK event
 * to the Activity, so its normal back handling runs; it always reports success, so a concat chain
 * continues.
 */
package com.cynevel.grandroid.actions;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

public class BackAction extends ContextAction {
    public BackAction(Context context) {
        super(context);
    }

    public BackAction(Context context, String actionName) {
        super(context, actionName);
    }

    @Override
    public boolean execute(Context context) {
        KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        // The stored context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        activity.dispatchKeyEvent(keyDown);
        activity.dispatchKeyEvent(keyUp);

        return true;
    }
}
