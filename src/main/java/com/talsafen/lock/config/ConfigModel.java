/*
 * Declares the app's settings as annotated accessors that BasePresenter turns into a working
 * object through ModelProxy.reflect. Each @Put and @Get pair shares a key. Preferences entries
 * persist: the lock list as JSON, the user-stop flag and the MAC text. Memory entries hold the
 * current lock, the connection flag and the current BLE protocol. Getters return null when nothing
 * is stored.
 */
package com.talsafen.lock.config;

import com.talsafen.lock.ble.BleProtocol;
import com.talsafen.lock.model.Lock;
import com.cynevel.grandroid.mvp.model.DefaultValue;
import com.cynevel.grandroid.mvp.model.Get;
import com.cynevel.grandroid.mvp.model.Put;
import com.cynevel.grandroid.mvp.model.Storage;

public interface ConfigModel {

    /**
     * Holds the whole lock list as one JSON string, so callers rewrite all of it on every change.
     */
    @Put(storage = Storage.Preferences, value = "LockList")
    boolean setLockList(String json);

    @Put(storage = Storage.Memory, value = "CurrentLock")
    boolean setCurrentLock(Lock current);

    @Put(storage = Storage.Memory, value = "Connected")
    boolean setConnected(boolean connected);

    @Put(storage = Storage.Memory, value = "CurrentBle")
    boolean setCurrentBle(BleProtocol ble);

    @Get(defaultValue = DefaultValue.NULL, storage = Storage.Preferences, value = "LockList")
    String getLockList();

    @Get(defaultValue = DefaultValue.NULL, storage = Storage.Memory, value = "CurrentLock")
    Lock getCurrentLock();

    @Put(storage = Storage.Preferences, value = "IsUserStopTask")
    boolean setUserStopTask(boolean isUserStopTask);

    @Put(storage = Storage.Preferences, value = "MacAddress")
    boolean setMacAddress(String mac);

    @Get(defaultValue = DefaultValue.NULL, storage = Storage.Preferences, value = "MacAddress")
    String getMacAddress();

}
