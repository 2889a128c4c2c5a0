/*
 * Wraps a BluetoothDevice and reports its address, for BleController, and its name; BleDevice adds
 * the GATT connection on top.
 */
package com.cynevel.grandroid.ble.controller;

import android.bluetooth.BluetoothDevice;

/**
 * A remote device known by its address.
 */
public class BaseBleDevice implements BleController {

    protected final BluetoothDevice device;

    public BaseBleDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }
}
