/*
 * Handles the confirm button of the location permission dialog: it closes the dialog, then after
 * 300 ms runs a SettingsRedirectTask on a new Timer thread, which opens the app settings screen
 * through the stored MainActivity.
 */
package com.talsafen.lock.activity;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.Timer;

class PermissionDialogListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;
    final Activity activity;

    PermissionDialogListener(MainActivity mainActivity, Activity activity) {
        this.mainActivity = mainActivity;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SettingsRedirectTask task = new SettingsRedirectTask(PermissionDialogListener.this);
        new Timer().schedule(task, 300L);
    }
}
