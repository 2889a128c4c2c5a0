/*
 * Turns the close-system-dialogs broadcast into home-key and recent-apps callbacks. setListener
 * must run before register, because it creates the receiver that register and unregister use.
 * Without it, both do nothing.
 */
package com.talsafen.lock.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeWatcher {
    private Context context;
    private IntentFilter filter;
    private OnHomeKeyListener listener;
    private HomeReceiver receiver;

    class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the reasons homekey and recentapps reach the listener; a null reason or any
            // other value is ignored.
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    Log.e("HomeWatcher", "action:" + action + ",reason:" + reason);
                    if (HomeWatcher.this.listener != null) {
                        if (reason.equals("homekey")) {
                            HomeWatcher.this.listener.onHomeKey();
                        } else if (reason.equals("recentapps")) {
                            HomeWatcher.this.listener.onRecentApps();
                        }
                    }
                }
            }
        }
    }

    public interface OnHomeKeyListener {
        void onHomeKey();

        void onRecentApps();
    }

    public HomeWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    }

    public void register() {
        if (this.receiver != null) {
            this.context.registerReceiver(this.receiver, this.filter);
        }
    }

    public void setListener(OnHomeKeyListener onHomeKeyListener) {
        this.listener = onHomeKeyListener;
        this.receiver = new HomeReceiver();
    }

    /**
     * Swallows exceptions from unregistering, such as when the receiver was never registered.
     */
    public void unregister() {
        if (this.receiver != null) {
            try {
                this.context.unregisterReceiver(this.receiver);
            } catch (Exception e) {
                // receiver was not registered
            }
        }
    }
}
