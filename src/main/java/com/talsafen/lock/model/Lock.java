/*
 * Describes one paired lock: its device name, optional nickname, address, auto-unlock flag,
 * signal-strength level and unlock strength. Instances are stored as JSON inside the saved lock
 * list and kept in memory as the current lock. update copies settings from another instance but
 * keeps the address, which identifies the entry.
 */
package com.talsafen.lock.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Lock implements Serializable {

    private boolean isNeedAutoUnlock = true;
    private String deviceName;
    private String address;
    private String nickName;
    private SignalStrength signalStrength = SignalStrength.M;
    /**
     * Starts at L's value of -85. ConnectFormPresenter replaces it with an averaged RSSI sample
     * capped at -60.
     */
    private int unLockStrength = SignalStrength.L.getStrength();

    public Lock(String name, String address, boolean isNeedAutoUnlock) {
        this.deviceName = name;
        this.address = address;
        this.isNeedAutoUnlock = isNeedAutoUnlock;
    }

    public Lock(String deviceName, String nickName, String address, boolean isNeedAutoUnlock) {
        this.deviceName = deviceName;
        this.nickName = nickName;
        this.address = address;
        this.isNeedAutoUnlock = isNeedAutoUnlock;
    }

    public String getAddress() {
        return address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Falls back to the device name when the nickname is null or empty. For example, nickname ""
     * with device name "EZSET" gives "EZSET".
     */
    public String getLockName() {
        return TextUtils.isEmpty(getNickName())
                ? getDeviceName()
                : getNickName();
    }

    public String getNickName() {
        return nickName;
    }

    public SignalStrength getSignalStrength() {
        return signalStrength;
    }

    public int getUnLockStrength() {
        return unLockStrength;
    }

    public boolean isNeedAutoUnlock() {
        return isNeedAutoUnlock;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setNeedAutoUnlock(boolean isNeedAutoUnlock) {
        this.isNeedAutoUnlock = isNeedAutoUnlock;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSignalStrength(SignalStrength signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setUnLockStrength(int unLockStrength) {
        this.unLockStrength = unLockStrength;
    }

    /**
     * Copies every field except address, because BasePresenter.updateLock has already matched the
     * entries by address.
     */
    public void update(Lock lock) {
        this.deviceName = lock.getDeviceName();
        this.nickName = lock.getNickName();
        this.isNeedAutoUnlock = lock.isNeedAutoUnlock();
        this.signalStrength = lock.getSignalStrength();
        this.unLockStrength = lock.getUnLockStrength();
    }
}
