/*
 * Gives screen presenters shared access to the settings proxy and the BLE protocol singleton, plus
 * read-modify-write helpers for the saved lock list. The list lives as one JSON string, and
 * getLockList decodes a fresh copy on each call. removeLock, saveLock and updateLock edit that
 * copy and write the whole list back, so changing a returned Lock alone persists nothing.
 * onHomePressed disconnects, pauses scanning and posts a ScanEvent.
 */
package com.talsafen.lock.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.talsafen.lock.activity.BaseNavBarActivity;
import com.talsafen.lock.ble.BleProtocol;
import com.talsafen.lock.ble.BlueToothDeviceScanService;
import com.talsafen.lock.config.ConfigModel;
import com.talsafen.lock.model.Lock;
import com.talsafen.lock.model.ReceiveDataEvent;
import com.talsafen.lock.model.ScanEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynevel.grandroid.mvp.GrandroidPresenter;
import com.cynevel.grandroid.mvp.model.ModelProxy;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BasePresenter<C extends BaseNavBarActivity> extends GrandroidPresenter<C> {
    ConfigModel configModel;

    public abstract void onActivityCreate(Bundle bundle);

    public abstract void onActivityDestroy();

    public abstract void onActivityPause();

    public abstract void onActivityResume();

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public ConfigModel getConfigModel() {
        if (this.configModel == null) {
            this.configModel = (ConfigModel) ModelProxy.reflect(ConfigModel.class);
        }
        return this.configModel;
    }

    public void muteAlarm() {
        getCurrentBle().muteAlarm();
    }

    /**
     * Posts ScanEvent(true) as soon as any saved lock has auto-unlock enabled, otherwise
     * ScanEvent(false), so an empty list yields false.
     */
    public void onHomePressed() {
        disconnectDevice();
        BlueToothDeviceScanService.pauseScanFewSec();
        Iterator<Lock> iterator = getLockList().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isNeedAutoUnlock()) {
                EventBus.getDefault().post(new ScanEvent(true));
                return;
            }
        }
        EventBus.getDefault().post(new ScanEvent(false));
    }

    public void onReceiveDataEvent(ReceiveDataEvent event) {
    }

    public BleProtocol getCurrentBle() {
        return BleProtocol.getInstance();
    }

    public Lock getCurrentLock() {
        return getConfigModel().getCurrentLock();
    }

    /**
     * Does a linear search and returns the first lock with an equal address, or null when none
     * matches.
     */
    public Lock getLockByAddress(String address) {
        for (Lock lock : getLockList()) {
            if (lock.getAddress().equals(address)) {
                return lock;
            }
        }
        return null;
    }

    /**
     * Stored JSON that is null, empty or decodes to null gives a new empty list. The anonymous
     * TypeToken keeps the element type, so entries come back as Lock objects.
     */
    public ArrayList<Lock> getLockList() {
        if (!TextUtils.isEmpty(getConfigModel().getLockList())) {
            ArrayList<Lock> list = new Gson().fromJson(getConfigModel().getLockList(), new TypeToken<ArrayList<Lock>>() {
            }.getType());
            if (list != null) {
                return list;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Reverses saveMacAddress; both use Base64 flags 0, the default encoding.
     */
    public byte[] getMacAddress() {
        return Base64.decode(getConfigModel().getMacAddress(), 0);
    }

    /**
     * Removes only the first entry with a matching address. With no match, the unchanged list is
     * still written back.
     */
    public void removeLock(Lock lock) {
        if (lock == null) {
            return;
        }
        ArrayList<Lock> locks = getLockList();
        for (int i = 0; i < locks.size(); i++) {
            if (locks.get(i).getAddress().equals(lock.getAddress())) {
                locks.remove(i);
                break;
            }
        }
        getConfigModel().setLockList(new Gson().toJson(locks));
    }

    /**
     * Appends without checking for an existing address, so duplicates are kept. It also makes the
     * lock the in-memory current lock.
     */
    public void saveLock(Lock lock) {
        if (lock == null) {
            return;
        }
        ArrayList<Lock> locks = getLockList();
        locks.add(lock);
        getConfigModel().setLockList(new Gson().toJson(locks));
        getConfigModel().setCurrentLock(lock);
    }

    public void saveMacAddress(byte[] mac) {
        getConfigModel().setMacAddress(Base64.encodeToString(mac, 0));
    }

    /**
     * Copies the argument's fields into the first stored entry with the same address; the address
     * itself stays unchanged.
     */
    public void updateLock(Lock lock) {
        if (lock == null) {
            return;
        }
        ArrayList<Lock> locks = getLockList();
        for (int i = 0; i < locks.size(); i++) {
            if (locks.get(i).getAddress().equals(lock.getAddress())) {
                locks.get(i).update(lock);
                break;
            }
        }
        getConfigModel().setLockList(new Gson().toJson(locks));
    }

    /**
     * Tells the protocol to drop the lock, then closes each underlying device object that is not
     * null.
     */
    public void disconnectDevice() {
        getCurrentBle().disconnectLock();
        if (getCurrentBle().getBleDevice() != null) {
            getCurrentBle().getBleDevice().disconnect();
        }
        if (getCurrentBle().getDevice() != null) {
            getCurrentBle().getDevice().disconnect();
        }
    }
}
