/*
 * Tests the preference-backed model and the saved lock list. Values written through ConfigModel
 * are read back through another call to config(). A Probe proxy shows that Memory and Preferences
 * storage under the same key stay apart. MainPresenter's list of saved locks is then filled,
 * updated and pruned, with address as the key.
 */
package com.talsafen.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynevel.grandroid.mvp.model.DefaultValue;
import com.cynevel.grandroid.mvp.model.Get;
import com.cynevel.grandroid.mvp.model.ModelProxy;
import com.cynevel.grandroid.mvp.model.Put;
import com.cynevel.grandroid.mvp.model.Storage;
import com.talsafen.lock.config.ConfigModel;
import com.talsafen.lock.model.Lock;
import com.talsafen.lock.presenter.MainPresenter;

import org.junit.Test;

/**
 * The saved lock list and the annotation-backed model beneath it.
 */
public class StorageRulesTest extends AppRun {

    @Test
    public void modelKeepsPreferencesAcrossProxiesAndMemoryApart() {
        ConfigModel first = config();
        // Nothing has been stored yet, so the getter yields null rather than a default string.
        assertNull(first.getMacAddress());
        assertTrue(first.setMacAddress("AQIDBAUG"));
        first.setCurrentLock(new Lock("EZSET-A", ADDRESS, true));
        // A fresh model from config() reads the values, so they live in storage rather than in the
        // first proxy.
        ConfigModel second = config();
        assertEquals("AQIDBAUG", second.getMacAddress());
        assertEquals(ADDRESS, second.getCurrentLock().getAddress());
        // ModelProxy.reflect builds a Probe whose methods act on the storage that their
        // annotations name.
        Probe probe = (Probe) ModelProxy.reflect(Probe.class);
        probe.remember("in memory");
        assertEquals("in memory", probe.remembered());
        // The same "Key" in Preferences is still empty, so the Memory write did not reach
        // preferences.
        assertNull(probe.stored());
    }

    /**
     * All three methods share the key "Key" and differ only in storage, so any leak between the
     * stores would show.
     */
    interface Probe {
        @Put(storage = Storage.Memory, value = "Key")
        boolean remember(String value);

        @Get(defaultValue = DefaultValue.NULL, storage = Storage.Memory, value = "Key")
        String remembered();

        @Get(defaultValue = DefaultValue.NULL, storage = Storage.Preferences, value = "Key")
        String stored();
    }

    @Test
    public void savedLocksAreSavedUpdatedAndRemovedByAddress() {
        MainPresenter presenter = new MainPresenter();
        assertTrue(presenter.getLockList().isEmpty());
        // A stored empty string still reads as an empty list.
        config().setLockList("");
        assertTrue(presenter.getLockList().isEmpty());
        presenter.saveLock(new Lock("EZSET-A", "Front door", ADDRESS, true));
        presenter.saveLock(new Lock("EZSET-B", "Garage", "AA:BB:CC:00:00:02", true));
        Lock changed = new Lock("EZSET-A", "Back door", ADDRESS, false);
        changed.setUnLockStrength(-70);
        // The update is matched by ADDRESS, so the name, the auto-unlock flag and the strength of
        // -70 all replace the saved values.
        presenter.updateLock(changed);
        Lock saved = presenter.getLockByAddress(ADDRESS);
        assertEquals("Back door", saved.getLockName());
        assertFalse(saved.isNeedAutoUnlock());
        assertEquals(-70, saved.getUnLockStrength());
        // Removal matches on address alone; the name "any" does not matter.
        presenter.removeLock(new Lock("any", ADDRESS, true));
        assertNull(presenter.getLockByAddress(ADDRESS));
        // With the front door gone, Garage moves to index 0.
        assertEquals("Garage", presenter.getLockList().get(0).getLockName());
    }
}
