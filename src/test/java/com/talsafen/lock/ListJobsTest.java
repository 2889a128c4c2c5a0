package com.talsafen.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;

import com.talsafen.lock.activity.ConnectFormActivity;
import com.talsafen.lock.activity.DeviceHomeActivity;
import com.talsafen.lock.model.Lock;
import com.talsafen.lock.stub.Host;
import com.talsafen.lock.stub.StandInLock;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

public class ListJobsTest extends AppRun {

    @Test
    public void firstStartOpensTheListAndKeepsOneRandomPhoneMac() {
        start();
        assertTrue(main.getNavBar().isShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressbar).getVisibility());
        String mac = config().getMacAddress();
        // The phone MAC is kept as Base64 text that decodes to six bytes.
        assertEquals(6, Base64.decode(mac, 0).length);
        mainRun.pause().stop().destroy();
        // A new launch after the first one is destroyed must read back the same stored value, not
        // make a new one.
        Host.launch();
        assertEquals(mac, config().getMacAddress());
    }

    @Test
    public void withoutLocationPermissionTheListAsksAndOkOpensTheAppSettings() {
        Host.startScanService();
        main = Host.launch().get();
        // Without the permission, the list's first alert asks for it, and OK opens the app's own
        // details page in Settings.
        ok(alert());
        Host.pass(500);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", "com.talsafen.lock", null), settings.getData());
    }

    @Test
    public void savedAndScannedLocksShareOneListAndNoLockFoundAlerts() {
        start();
        // With no lock advertising, 15 s of idle time leads to the not-found alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(main.getString(R.string.scan_not_found), message(alert()));
        ok(alert());
        savedLock(true);
        // This lock is saved but never advertised, yet it still gets a row.
        main.getPresenter().saveLock(new Lock("EZSET-C", "Garage", "AA:BB:CC:00:00:03", true));
        new StandInLock("EZSET-B", "AA:BB:CC:00:00:02", "5678", -70).advertise();
        Host.pass(LIST_REFRESH);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        // Saved locks come first, by nickname with " (paired)" added, in the order saved. A
        // scanned lock that is not saved shows its advertised name.
        assertEquals("Front door (paired)", row(list, 0));
        assertEquals("Garage (paired)", row(list, 1));
        assertEquals("EZSET-B", row(list, 2));
        assertEquals(View.GONE, main.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void tappingARowConnectsAndOpensTheFormOrTheSavedLocksHome() {
        start();
        savedLock(false);
        new StandInLock("EZSET-B", "AA:BB:CC:00:00:02", "5678", -70).advertise();
        Host.pass(LIST_REFRESH);
        // Row 1 is the unsaved lock, so the tap opens the connection form with that lock's address
        // in the ADDRESS extra.
        tap(main.findViewById(R.id.recyclerview), 1);
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(ConnectFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("AA:BB:CC:00:00:02", form.getStringExtra("ADDRESS"));
        // Pausing and resuming brings the list back to the front before the saved lock's row is
        // tapped.
        mainRun.pause();
        mainRun.resume();
        Host.pass(LIST_REFRESH);
        tap(main.findViewById(R.id.recyclerview), 0);
        assertEquals(DeviceHomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Tapping a saved lock connects to it before its home screen opens.
        assertTrue(lock.isConnected());
        lock.drop();
        Host.pass(0);
        // A dropped link while the list is shown gives the disconnect alert.
        assertEquals(main.getString(R.string.disconnect), message(alert()));
    }

    @Test
    public void aLockThatDoesNotAnswerTimesOutAndOkClearsTheList() {
        start();
        main.getPresenter().saveLock(new Lock("EZSET-C", "Garage", "AA:BB:CC:00:00:03", true));
        Host.pass(LIST_REFRESH);
        // The only row is a saved lock that never advertises, so its connection never comes up.
        tap(main.findViewById(R.id.recyclerview), 0);
        // 5.2 s is past the 5 s wait, which gives the timeout alert.
        Host.pass(5200);
        assertEquals(main.getString(R.string.timer_out), message(alert()));
        ok(alert());
        // OK empties the list, and no activity was started.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void longPressAndConfirmRemovesASavedLock() {
        start();
        savedLock(true);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        row(list, 0);
        // A long press on the laid-out row asks to remove the lock, and the positive button
        // confirms.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Host.pass(0);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertNull(main.getPresenter().getLockByAddress(ADDRESS));
        // The lock is still advertising, so after removal it comes back as an unsaved row under
        // its advertised name.
        assertEquals("EZSET-A", row(list, 0));
    }

    @Test
    public void stopAndStartScanServiceButtonsEndAndRebuildTheScanService() {
        start();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // Each button is followed by the matching Host call, which ends or creates the service in
        // the test's process.
        tap(button("Stop scan service"));
        Host.stopScanService();
        StandInLock nearby = new StandInLock("EZSET-B", "AA:BB:CC:00:00:02", "5678", -70);
        nearby.advertise();
        Host.pass(LIST_REFRESH);
        // With the service ended, the advertising lock never gets a row.
        assertEquals(0, list.getAdapter().getItemCount());
        tap(button("Start scan service"));
        Host.startScanService();
        // After the restart the lock is moved so that it is seen again, and it becomes row 0.
        nearby.moveTo(-65);
        Host.pass(LIST_REFRESH);
        assertEquals("EZSET-B", row(list, 0));
    }

    private View button(String text) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
