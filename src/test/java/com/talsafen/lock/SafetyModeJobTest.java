/*
 * Tests the dialog that appears when a connected lock reports being forced into safety mode, on
 * both the lock list and the lock's home screen. Each scenario first reaches a connected saved
 * lock, has the lock send its 00A0 notification, and lets the main looper run. The tests then tap
 * the dialog's left and right buttons, which move between a title page and a warning or dangerous
 * page. Left then confirm ends with the connection dropped and auto-unlock turned off. Right then
 * confirm clears the lock's safety mode and keeps the connection. The dialog must also survive the
 * screen being recreated.
 */
package com.talsafen.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.TextView;

import com.talsafen.lock.activity.DeviceHomeActivity;
import com.talsafen.lock.stub.Host;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SafetyModeJobTest extends AppRun {

    /**
     * Looks the dialog up by its "safety_mode" tag, so this returns null once the dialog is
     * dismissed, which the first test checks.
     */
    private static DialogFragment safetyDialog(Activity screen) {
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag("safety_mode");
    }

    /**
     * Taps a view inside the dialog's own window; with no dialog under the tag, this throws
     * NullPointerException.
     */
    private static void tapSafety(Activity screen, int button) {
        tap(safetyDialog(screen).getDialog().findViewById(button));
    }

    /**
     * The title text shows which page the dialog is on.
     */
    private static String safetyTitle(Activity screen) {
        return ((TextView) safetyDialog(screen).getDialog().findViewById(R.id.tv_title)).getText().toString();
    }

    /** The list, connected to the saved lock, hears it enter safety mode. */
    private void safetyModeOnTheList() {
        start();
        savedLock(true);
        tap(main.findViewById(R.id.recyclerview), 0);
        // Takes the home-screen launch that the row tap queued, so the later check of the next
        // started activity sees only launches made after confirming.
        shadowOf(main).getNextStartedActivity();
        // enterSafetyMode answers at once only while connected; pass(0) then idles the main
        // looper, so the app's work that was posted there runs and the dialog opens.
        lock.enterSafetyMode();
        Host.pass(0);
    }

    /** The saved lock's home screen, open and connected, hears it enter safety mode. */
    private ActivityController<DeviceHomeActivity> safetyModeOnTheHome() {
        start();
        savedLock(true);
        ActivityController<DeviceHomeActivity> home = openHome();
        lock.enterSafetyMode();
        Host.pass(0);
        return home;
    }

    @Test
    public void leftThenOkDisconnectsAndTurnsAutoUnlockOffAndASecondLeftGoesBack() {
        safetyModeOnTheList();
        // The first left tap leads to the warning page, and the second left tap returns to the
        // title page. The third left tap reaches the warning page again, where right confirms.
        tapSafety(main, R.id.btn_left);
        assertEquals(main.getString(R.string.safety_alert_warning), safetyTitle(main));
        tapSafety(main, R.id.btn_left);
        assertEquals(main.getString(R.string.safety_alert_title), safetyTitle(main));
        tapSafety(main, R.id.btn_left);
        tapSafety(main, R.id.btn_right);
        // pass(300) sleeps six 50 ms steps and then idles, which gives the lock's posted replies
        // time to reach the app.
        Host.pass(300);
        assertNull(safetyDialog(main));
        assertFalse(lock.isConnected());
        assertFalse(main.getPresenter().getLockByAddress(ADDRESS).isNeedAutoUnlock());
    }

    @Test
    public void rightThenOkMutesTheAlarmKeepsTheConnectionAndGoesToTheLocksHomeAfterARecreatedList() {
        safetyModeOnTheList();
        // Recreates the list while the dialog is up; main must be fetched again, because the old
        // instance is destroyed.
        mainRun.recreate();
        main = mainRun.get();
        tapSafety(main, R.id.btn_right);
        assertEquals(main.getString(R.string.safety_alert_dangerous), safetyTitle(main));
        tapSafety(main, R.id.btn_left);
        assertEquals(main.getString(R.string.safety_alert_title), safetyTitle(main));
        // Right from the title page reaches the dangerous page, where a second right confirms.
        tapSafety(main, R.id.btn_right);
        tapSafety(main, R.id.btn_right);
        Host.pass(500);
        // Only the lock's 0x13 command clears safetyMode, so this shows the confirmation reached
        // the lock.
        assertFalse(lock.safetyMode);
        assertTrue(lock.isConnected());
        assertEquals(DeviceHomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leftThenOkOnTheLockHomeDisconnectsTurnsAutoUnlockOffAndLeaves() {
        ActivityController<DeviceHomeActivity> home = safetyModeOnTheHome();
        tapSafety(home.get(), R.id.btn_left);
        tapSafety(home.get(), R.id.btn_right);
        Host.pass(300);
        assertFalse(lock.isConnected());
        assertFalse(main.getPresenter().getLockByAddress(ADDRESS).isNeedAutoUnlock());
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void theLockHomeOpensTheSafetyDialogAndKeepsItWhenRecreated() {
        ActivityController<DeviceHomeActivity> home = safetyModeOnTheHome();
        assertNotNull(safetyDialog(home.get()));
        home.recreate();
        Host.pass(1500);
        // Exactly one fragment after recreation, so no second safety dialog was stacked on the
        // restored one.
        assertEquals(1, home.get().getFragmentManager().getFragments().size());
        tapSafety(home.get(), R.id.btn_right);
        tapSafety(home.get(), R.id.btn_right);
        Host.pass(500);
        assertFalse(lock.safetyMode);
        assertTrue(lock.isConnected());
    }
}
