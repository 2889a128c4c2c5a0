/*
 * Covers a saved lock's home screen: what it shows, locking and unlocking, signal readings, the
 * auto-unlock switch and leaving by back. It also covers the non-admin and reset-lock cases, the
 * handshake timeout, a dropped link, the signal refresh across pause and stop, the home key, and
 * background auto-unlock. Leaving is checked through assertBackToList, and scanning through the
 * shadow LE scanner.
 */
package com.talsafen.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talsafen.lock.activity.DeviceHomeActivity;
import com.talsafen.lock.activity.MainActivity;
import com.talsafen.lock.stub.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LockHomeJobsTest extends AppRun {

    /**
     * Leaving the home screen means starting MainActivity with FLAG_ACTIVITY_CLEAR_TOP, checked by
     * masking the flags.
     */
    private static void assertBackToList(DeviceHomeActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * The scanner counts as running while any scan callback is registered with the shadow LE
     * scanner.
     */
    private static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    @Test
    public void homeShowsTheLockLocksUnlocksSavesAutoUnlockAndBackLeaves() {
        start();
        savedLock(true);
        DeviceHomeActivity home = openHome().get();
        assertEquals("Front door", ((TextView) home.findViewById(R.id.tv_lock_name)).getText().toString());
        assertEquals(R.drawable.power_h, shown(home.findViewById(R.id.iv_battery)));
        assertEquals(R.drawable.locked, shown(home.findViewById(R.id.iv_lock_status)));
        // The right nav bar view is present because slot 1 holds this phone; the next test shows
        // it missing otherwise.
        assertNotNull(home.getNavBar().getRightView());
        tap(home.findViewById(R.id.iv_lock_status));
        Host.pass(500);
        assertFalse(lock.locked);
        assertEquals(1, lock.unlockLog.size());
        assertEquals(R.drawable.unlock, shown(home.findViewById(R.id.iv_lock_status)));
        tap(home.findViewById(R.id.iv_lock_status));
        Host.pass(500);
        assertTrue(lock.locked);
        assertEquals(R.drawable.locked, shown(home.findViewById(R.id.iv_lock_status)));
        lock.moveTo(-100);
        // After the move to -100, two taps on the signal area leave the wifi2 icon.
        tap(home.findViewById(R.id.layout_signal));
        tap(home.findViewById(R.id.layout_signal));
        assertEquals(R.drawable.wifi2, shown(home.findViewById(R.id.iv_signal_strength)));
        lock.moveTo(-50);
        tap(home.findViewById(R.id.layout_signal));
        // After the move to -50, one tap and 3.3 s give the wifi4 icon.
        Host.pass(3300);
        assertEquals(R.drawable.wifi4, shown(home.findViewById(R.id.iv_signal_strength)));
        tap(home.findViewById(R.id.switch_auto_unlock));
        // Toggling the switch saves auto-unlock as off for this lock at once.
        assertFalse(main.getPresenter().getLockByAddress(ADDRESS).isNeedAutoUnlock());
        Host.pressBack(home);
        Host.pass(500);
        // Back disconnects from the lock and returns to the list.
        assertFalse(lock.isConnected());
        assertBackToList(home);
    }

    @Test
    public void aUserWhoIsNotAdminGetsNoManagerAndAResetLockIsRemoved() {
        start();
        // Overwriting slot 1 with six zero bytes takes this phone out of the admin slot, so no
        // right view is shown.
        savedLock(true).addUser(1, "Amy", new byte[6]);
        DeviceHomeActivity home = openHome().get();
        assertNull(home.getNavBar().getRightView());
        // The lock sends a two-byte message that the app answers with the reset alert, and the
        // saved lock is already gone before OK is pressed.
        lock.send((byte) 0x0D, (byte) 0x96);
        Host.pass(0);
        assertEquals(main.getString(R.string.connect_lock_reset), message(alert()));
        assertNull(main.getPresenter().getLockByAddress(ADDRESS));
        ok(alert());
        Host.pass(500);
        assertFalse(lock.isConnected());
        assertBackToList(home);
    }

    @Test
    public void noHandshakeInFiveSecondsGivesTheTimeoutAlert() {
        start();
        // A silent lock never completes the handshake, so after 5 s the timeout alert shows.
        savedLock(true).silent = true;
        openHome();
        Host.pass(5000);
        assertEquals(main.getString(R.string.timer_out), message(alert()));
    }

    @Test
    public void whenTheLockDropsTheHomeSaysSoAndReturnsToTheList() {
        start();
        savedLock(true);
        DeviceHomeActivity home = openHome().get();
        lock.drop();
        Host.pass(0);
        assertEquals(main.getString(R.string.disconnect), message(alert()));
        ok(alert());
        assertBackToList(home);
    }

    @Test
    public void aPauseWithoutStopLeavesOneSignalRefreshWhichStopEnds() {
        start();
        savedLock(true);
        ActivityController<DeviceHomeActivity> home = openHome();
        // After pause, resume, pause and stop, a signal change does not reach the icon within 3.3
        // s, showing that stop ended the refresh.
        home.pause().resume().pause().stop();
        int shown = shown(home.get().findViewById(R.id.iv_signal_strength));
        lock.moveTo(-100);
        Host.pass(3300);
        assertEquals(shown, shown(home.get().findViewById(R.id.iv_signal_strength)));
    }

    @Test
    public void homeKeyDisconnectsAndStopsScanningWithoutAutoUnlock() {
        start();
        savedLock(false);
        ActivityController<DeviceHomeActivity> home = openHome();
        Host.pressHome(home);
        assertFalse(lock.isConnected());
        // Waiting 3.5 s shows that the scanner stays off rather than being briefly paused.
        Host.pass(3500);
        assertFalse(scanning());
    }

    @Test
    public void inTheBackgroundANearSavedLockWithAutoUnlockIsUnlocked() {
        start();
        // The lock starts at -90, and the move to -80 in the background is expected to reach the
        // saved lock's unlock strength.
        savedLock(true).moveTo(-90);
        Host.pressHome(mainRun);
        // In the background the scan keeps running, unlike the previous test where auto-unlock was
        // off.
        assertTrue(scanning());
        lock.moveTo(-80);
        Host.pass(1000);
        assertFalse(lock.locked);
        assertEquals(1, lock.unlockLog.size());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One auto-unlock gives exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
