/*
 * Timer task that, when run, asks the listener's MainActivity to open the app settings screen for
 * the permission.
 */
package com.talsafen.lock.activity;

import java.util.TimerTask;

class SettingsRedirectTask extends TimerTask {
    final PermissionDialogListener listener;

    SettingsRedirectTask(PermissionDialogListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.mainActivity.openSettingsForPermission(listener.activity, true);
    }
}
