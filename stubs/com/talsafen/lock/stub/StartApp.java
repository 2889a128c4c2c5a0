// The start command: runs the app in Robolectric, its host here (see the class comment).
package com.talsafen.lock.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.talsafen.lock.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here: EzSetApplication from the manifest, the scan
 * service it starts, and the launcher MainActivity, with two stand-in locks in range. Run with
 * mvn -B test -Dtest=StartApp; it prints what the lock list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Host.startScanService();
        MainActivity main = Host.launch().get();
        new StandInLock("EZSET-A", "AA:BB:CC:00:00:01", "1234", -60).advertise();
        new StandInLock("EZSET-B", "AA:BB:CC:00:00:02", "5678", -80).advertise();
        Host.pass(2000);
        android.support.v7.widget.RecyclerView list = main.findViewById(com.talsafen.lock.R.id.recyclerview);
        System.out.println("Lock list of " + main.getClass().getSimpleName() + ":");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(com.talsafen.lock.R.id.tv_name)).getText());
        }
    }
}
