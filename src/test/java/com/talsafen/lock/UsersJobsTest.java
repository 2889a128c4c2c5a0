/*
 * Exercises the users screen, which is opened from the nav bar on the lock's home screen. It lists
 * the lock's user names, deletes a user after an alert, handles a failed delete, and sets the
 * transmit power. It also shows the power-failure alert and opens the unlock records from the
 * first row. openUsers puts Bob and Carl on the lock, leaving slot 2 empty, and expects three rows
 * with Amy first. The users field keeps the screen's controller so that later steps can follow it
 * to the records screen.
 */
package com.talsafen.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talsafen.lock.activity.DeviceHomeActivity;
import com.talsafen.lock.activity.DevicesActivity;
import com.talsafen.lock.activity.RecordActivity;
import com.talsafen.lock.stub.Host;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class UsersJobsTest extends AppRun {

    private ActivityController<DevicesActivity> users;

    private RecyclerView openUsers() {
        start();
        savedLock(true);
        lock.addUser(3, "Bob", new byte[]{1, 2, 3, 4, 5, 6});
        lock.addUser(4, "Carl", new byte[]{6, 5, 4, 3, 2, 1});
        ActivityController<DeviceHomeActivity> home = openHome();
        tap(home.get().getNavBar().getRightView());
        users = Host.follow(home, DevicesActivity.class);
        // pass(2500) runs fifty 50 ms steps, which gives the screen time to read every user from
        // the lock.
        Host.pass(2500);
        return users.get().findViewById(R.id.recyclerview);
    }

    private View deleteButton(RecyclerView list, int position) {
        // row is called first because findViewHolderForAdapterPosition returns null for a position
        // that has no bound holder.
        row(list, position);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_delete);
    }

    @Test
    public void usersAreListedDeletedAndTheTransmitPowerIsSet() {
        RecyclerView list = openUsers();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Amy", row(list, 0));
        assertEquals("Bob", row(list, 1));
        assertEquals("Carl", row(list, 2));
        assertEquals(View.GONE, deleteButton(list, 1).getVisibility());
        // The nav bar's right view switches the rows into delete mode, which makes the delete
        // buttons visible.
        tap(users.get().getNavBar().getRightView());
        assertEquals(View.VISIBLE, deleteButton(list, 1).getVisibility());
        tap(deleteButton(list, 1));
        assertEquals("Delete user Bob?", message(alert()));
        ok(alert());
        Host.pass(300);
        // The lock cleared slot 3 on deleting Bob, so the command reached it.
        assertNull(lock.userNames[3]);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Carl", row(list, 1));
        // With Carl's name gone from the lock, the lock's delete lookup finds no slot and answers
        // 0x87. The app then shows the delete-failure alert and keeps both rows.
        lock.userNames[4] = null;
        tap(deleteButton(list, 1));
        ok(alert());
        Host.pass(300);
        assertEquals(users.get().getString(R.string.devices_alert_delete_fail), message(alert()));
        assertEquals(2, list.getAdapter().getItemCount());
        ok(alert());
        tap(users.get().findViewById(R.id.rb_l));
        tap(users.get().findViewById(R.id.btn_setup));
        Host.pass(300);
        // The lock stores the command's third byte as txPower, so choosing rb_l sent 0.
        assertEquals(0, lock.txPower);
        assertEquals(users.get().getString(R.string.success), message(alert()));
        ok(alert());
        // A 0x10 reply whose status is 0x0C rather than 0x0B makes the app report that setting the
        // power failed.
        lock.send((byte) 0x10, (byte) 0x0C);
        Host.pass(0);
        assertEquals(users.get().getString(R.string.devices_alert_power_fail), message(alert()));
    }

    @Test
    public void theFirstRowOpensTheRecordsNewestFirstWithNamesDatesAndTimes() {
        RecyclerView list = openUsers();
        lock.unlockLog.clear();
        // The log is replaced with two entries made of slot, month, day, hour and minute: Amy in
        // slot 1 on 12/31 at 08:30, then Bob in slot 3 on 1/2 at 09:05.
        lock.unlockLog.add(new int[]{1, 12, 31, 8, 30});
        lock.unlockLog.add(new int[]{3, 1, 2, 9, 5});
        tap(list, 0);
        RecordActivity records = Host.follow(users, RecordActivity.class).get();
        Host.pass(500);
        RecyclerView rows = records.findViewById(R.id.recyclerview);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Newest first, so Bob's later entry leads. Each row reads name, two spaces, MMDD, then
        // HH:MM; month 1 and day 2 become 0102, and hour 9 with minute 5 becomes 09:05.
        assertEquals("Bob  0102 09:05", row(rows, 0));
        assertEquals("Amy  1231 08:30", row(rows, 1));
    }
}
