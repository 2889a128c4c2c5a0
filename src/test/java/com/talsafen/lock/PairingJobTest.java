/*
 * Pairs a new lock through the connection form. openForm advertises an unsaved lock, taps its row
 * and follows to the form; fill types name, password and nickname and presses connect. The tests
 * check that a successful pairing saves the lock and opens its home screen, and that each form
 * mistake or lock refusal gives its own alert.
 */
package com.talsafen.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.talsafen.lock.activity.ConnectFormActivity;
import com.talsafen.lock.activity.DeviceHomeActivity;
import com.talsafen.lock.model.Lock;
import com.talsafen.lock.stub.Host;
import com.talsafen.lock.stub.StandInLock;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PairingJobTest extends AppRun {

    private ActivityController<ConnectFormActivity> openForm() {
        start();
        lock = new StandInLock("EZSET-A", ADDRESS, "1234", -55);
        lock.advertise();
        Host.pass(LIST_REFRESH);
        tap(main.findViewById(R.id.recyclerview), 0);
        return Host.follow(mainRun, ConnectFormActivity.class);
    }

    /**
     * The nickname is always "Front door"; only the user name and password vary.
     */
    private void fill(ConnectFormActivity form, String name, String password) {
        ((EditText) form.findViewById(R.id.et_device_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        ((EditText) form.findViewById(R.id.et_nick_name)).setText("Front door");
        tap(form.findViewById(R.id.btn_connect));
    }

    @Test
    public void pairsAnUnknownLockSavesItAndOpensItsHome() {
        ActivityController<ConnectFormActivity> form = openForm();
        // The check mark must be ticked first; without it, connect shows no alert.
        tap(form.get().findViewById(R.id.layout_check));
        fill(form.get(), "Amy", "1234");
        // Confirms the alert that connect raises before pairing goes ahead.
        ok(alert());
        Host.pass(3000);
        assertEquals("Amy", lock.userNames[1]);
        Lock saved = main.getPresenter().getLockByAddress(ADDRESS);
        assertEquals("Front door", saved.getLockName());
        // A newly paired lock is saved with an unlock strength of -60.
        assertEquals(-60, saved.getUnLockStrength());
        DeviceHomeActivity home = Host.follow(form, DeviceHomeActivity.class).get();
        Host.pass(1500);
        assertEquals("Front door", ((TextView) home.findViewById(R.id.tv_lock_name)).getText().toString());
    }

    @Test
    public void formMistakesAndLockRefusalsAlert() {
        ActivityController<ConnectFormActivity> form = openForm();
        fill(form.get(), "Amy", "1234");
        assertNull("no check mark, no pairing", alert());
        tap(form.get().findViewById(R.id.layout_check));
        // A name that is only a space counts as empty.
        fill(form.get(), " ", "1234");
        assertEquals(main.getString(R.string.alert_name_empty), message(alert()));
        ok(alert());
        fill(form.get(), "Amy", "");
        assertEquals(main.getString(R.string.alert_pwe_empty), message(alert()));
        ok(alert());
        // With the wrong password the lock refuses, and the error alert follows after the confirm.
        fill(form.get(), "Amy", "9999");
        ok(alert());
        Host.pass(1000);
        assertEquals(main.getString(R.string.password_or_user_name_error), message(alert()));
        ok(alert());
        // Filling slots 1 to 6 leaves no free slot, so the lock reports it is full and nothing is
        // saved.
        for (int slot = 1; slot <= 6; slot++) {
            lock.addUser(slot, "User" + slot, new byte[6]);
        }
        fill(form.get(), "Amy", "1234");
        ok(alert());
        Host.pass(1500);
        assertEquals(main.getString(R.string.connect_lock_user_full), message(alert()));
        assertNull(main.getPresenter().getLockByAddress(ADDRESS));
    }
}
