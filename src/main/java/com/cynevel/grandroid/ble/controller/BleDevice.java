/*
 * Owns the GATT connection to one remote device and turns its callbacks into GrandroidBle events.
 * connect opens the connection. Once it is connected, services are discovered and notifications
 * are switched on for every characteristic that supports them; only then is the device reported
 * connected. Every callback hops to the main thread before calling GrandroidBle, so listeners and
 * bound objects run on the UI thread. Service and Channel are thin views over the connection for
 * writes and RSSI reads, and findService hands them out only while a connection object exists.
 */
package com.cynevel.grandroid.ble.controller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cynevel.grandroid.ble.GrandroidBle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A GATT connection to one device. Its events reach GrandroidBle on the main thread.
 */
public class BleDevice extends BaseBleDevice {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    /**
     * Bound to the main looper, so every posted event runs on the UI thread whatever thread the
     * GATT callback came in on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;

    public BleDevice(Context context, BluetoothDevice device) {
        super(device);
        this.context = context;
    }

    public void connect() {
        // autoConnect is false, so a direct connection attempt starts now; the outcome arrives in
        // onConnectionStateChange.
        gatt = device.connectGatt(context, false, callback);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            // close releases the connection; clearing the field makes findService return null and
            // send return false until the next connect.
            gatt.close();
            gatt = null;
        }
    }

    public boolean send(String serviceUuid, String characteristicUuid, byte[] bytes) {
        Service service = findService(serviceUuid);
        Channel channel = service == null ? null : service.getChannel(characteristicUuid);
        return channel != null && channel.send(bytes);
    }

    public Service findService(String uuid) {
        // Reads the field once so a disconnect elsewhere cannot clear it between the null check
        // and the lookup; a malformed uuid makes UUID.fromString throw IllegalArgumentException.
        BluetoothGatt current = gatt;
        BluetoothGattService service = current == null ? null : current.getService(UUID.fromString(uuid));
        return service == null ? null : new Service(current, service);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Connected is not reported yet; that waits until discovery finishes in
            // onServicesDiscovered. Every other state, transitional ones included, is reported as
            // disconnected.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        GrandroidBle.getInstance().onConnectionChange(BleDevice.this, false);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    // Only characteristics with the notify property are subscribed: locally
                    // through setCharacteristicNotification and, where the configuration
                    // descriptor exists, on the remote side by writing ENABLE_NOTIFICATION_VALUE
                    // to it.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                    }
                }
            }
            // Posted once the subscription requests have been issued, not after the remote side
            // has confirmed them.
            post(new Runnable() {
                @Override
                public void run() {
                    GrandroidBle.getInstance().onConnectionChange(BleDevice.this, true);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            post(new Runnable() {
                @Override
                public void run() {
                    // UUID.toString yields lowercase text, which is the form
                    // GrandroidBle.onDataReceive compares against the annotation's characteristic
                    // list.
                    GrandroidBle.getInstance().onDataReceive(BleDevice.this, characteristic.getService().getUuid().toString(),
                            characteristic.getUuid().toString(), value);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    GrandroidBle.getInstance().onRssi(BleDevice.this, rssi);
                }
            });
        }
    };

    /**
     * A discovered GATT service.
     */
    public static class Service {
        private final BluetoothGatt gatt;
        private final BluetoothGattService service;

        Service(BluetoothGatt gatt, BluetoothGattService service) {
            this.gatt = gatt;
            this.service = service;
        }

        public Channel getChannel(String uuid) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
            return characteristic == null ? null : new Channel(gatt, characteristic);
        }

        public List<Channel> getChannels() {
            List<Channel> channels = new ArrayList<>();
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                channels.add(new Channel(gatt, characteristic));
            }
            return channels;
        }
    }

    /**
     * One characteristic of a service. Both calls return whether the request went out.
     */
    public static class Channel {
        private final BluetoothGatt gatt;
        private final BluetoothGattCharacteristic characteristic;

        Channel(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            this.gatt = gatt;
            this.characteristic = characteristic;
        }

        public boolean send(byte[] bytes) {
            characteristic.setValue(bytes);
            // The value set above is what gets written; false means the request could not be
            // started, not that the remote side refused it.
            return gatt.writeCharacteristic(characteristic);
        }

        public boolean readRssi() {
            // Reads the connection's signal strength, not anything of this characteristic; the
            // result arrives later through onReadRemoteRssi.
            return gatt.readRemoteRssi();
        }
    }
}
