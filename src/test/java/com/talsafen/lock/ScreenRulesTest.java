/*
 * Checks that HomeWatcher, once registered, turns close-system-dialogs broadcasts with reason
 * "homekey" into onHomeKey and "recentapps" into onRecentApps, and calls neither listener for any
 * other reason or a missing one.
 */
package com.talsafen.lock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talsafen.lock.stub.Host;
import com.talsafen.lock.util.HomeWatcher;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The Home key watcher's reasons.
 */
public class ScreenRulesTest extends AppRun {

    @Test
    public void homeWatcherTellsHomeFromRecentAppsAndIgnoresOtherReasons() {
        final StringBuilder heard = new StringBuilder();
        HomeWatcher watcher = new HomeWatcher(RuntimeEnvironment.getApplication());
        watcher.setListener(new HomeWatcher.OnHomeKeyListener() {
            @Override
            public void onHomeKey() {
                heard.append("home ");
            }

            @Override
            public void onRecentApps() {
                heard.append("recent ");
            }
        });
        watcher.register();
        // The test sends one expected reason for each callback, one unrelated reason and a null
        // extra; only the first two may append, giving "home recent ".
        for (String reason : new String[]{"homekey", "recentapps", "dream", null}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            // Idling between broadcasts delivers each one before the next is sent, so the appended
            // order matches the send order.
            Host.pass(0);
        }
        watcher.unregister();
        assertEquals("home recent ", heard.toString());
    }
}
