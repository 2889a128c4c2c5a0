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

    /**
     * Simulates a hardware back press by sending a down event and then an up event. The context
     * must be an Activity, otherwise the cast throws ClassCastException.
     */
    @Override
    public boolean execute(Context context) {
        KeyEvent key_down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent key_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        Activity someActivity = (Activity) context;
        someActivity.dispatchKeyEvent(key_down);
        someActivity.dispatchKeyEvent(key_up);

        return true;
    }
}
