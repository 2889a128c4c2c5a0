package com.talsafen.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.talsafen.lock.activity.DeviceHomeActivity;
import com.talsafen.lock.stub.Host;

import org.junit.Test;

public class LockHomeJobsTest extends AppRun {

    @Test
    public void homeShowsTheLockAndUnlocksAndLocksIt() {
        start();
        savedLock(true);
        DeviceHomeActivity home = openHome().get();
        assertEquals("Front door", ((TextView) home.findViewById(R.id.tv_lock_name)).getText().toString());
        assertEquals(R.drawable.power_h, shown(home.findViewById(R.id.iv_battery)));
        assertEquals(R.drawable.locked, shown(home.findViewById(R.id.iv_lock_status)));
        assertNotNull(home.getNavBar().getRightView());
        tap(home.findViewById(R.id.iv_lock_status));
        Host.pass(500);
        assertFalse(lock.locked);
        assertEquals(1, lock.unlockLog.size());
        assertEquals(R.drawable.unlock, shown(home.findViewById(R.id.iv_lock_status)));
        tap(home.findViewById(R.id.iv_lock_status));
        Host.pass(500);
        assertTrue(lock.locked);
        Host.pass(3000);
        assertEquals(R.drawable.wifi4, shown(home.findViewById(R.id.iv_signal_strength)));
    }
}
