/*
 * Central hub of the BLE layer: a lazily created singleton keeps one BleDevice per address, filled
 * from DeviceScanner results through addDevice. BleDevice events come back through
 * onConnectionChange, onRssi and onDataReceive. The first two go to the single app listener.
 * Notifications go by reflection to the @OnBleDataReceive methods of the object bound to the
 * device's address. init must run before any controller is created, since each BleDevice takes the
 * stored context.
 */
package com.cynevel.grandroid.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.cynevel.grandroid.ble.annotations.OnBleDataReceive;
import com.cynevel.grandroid.ble.controller.BleDevice;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one controller per device address, scans, and hands each device's notifications to the
 * object bound to its address.
 */
public class GrandroidBle {

    private static GrandroidBle instance;

    private Context context;
    private final Map<String, BleDevice> controllers = new ConcurrentHashMap<>();
    private final Map<String, Object> targets = new ConcurrentHashMap<>();
    private final DeviceScanner deviceScanner = new DeviceScanner();
    private BleListener listener;

    public static GrandroidBle getInstance() {
        if (instance == null) {
            instance = new GrandroidBle();
        }
        return instance;
    }

    /**
     * The controller of that address, or null when none is known.
     */
    public static BleDevice with(String address) {
        // A null address returns null here instead of reaching the map, since ConcurrentHashMap
        // rejects null keys.
        return address == null ? null : getInstance().controllers.get(address);
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setBleListener(BleListener listener) {
        this.listener = listener;
    }

    public BleDevice addDevice(BluetoothDevice device) {
        // Reuses the controller already stored for this address, so repeated scan results for one
        // device return the same BleDevice and its connection.
        BleDevice controller = controllers.get(device.getAddress());
        if (controller == null) {
            controller = new BleDevice(context, device);
            controllers.put(device.getAddress(), controller);
        }
        return controller;
    }

    public void bind(String address, Object target) {
        targets.put(address, target);
    }

    public Map<String, BleDevice> getControllers() {
        return controllers;
    }

    public DeviceScanner getDeviceScanner() {
        return deviceScanner;
    }

    public void onConnectionChange(BleDevice device, boolean connected) {
        if (listener != null) {
            listener.onConnectionChange(device, connected);
        }
    }

    public void onRssi(BleDevice device, int rssi) {
        if (listener != null) {
            listener.onRssi(device, rssi);
        }
    }

    public void onDataReceive(BleDevice device, String serviceUuid, String characteristicUuid, byte[] value) {
        // Only the object bound to this device's address receives data; notifications from unbound
        // devices are dropped.
        Object target = targets.get(device.getAddress());
        if (target == null) {
            return;
        }
        // getMethods lists public methods, inherited ones included, so a handler must be public;
        // every matching method is invoked, not just the first.
        for (Method method : target.getClass().getMethods()) {
            OnBleDataReceive receive = method.getAnnotation(OnBleDataReceive.class);
            // The service UUID is compared ignoring case, but only the incoming characteristic
            // UUID is lowercased, so entries in characteristicUUIDs must be written in lowercase
            // to match.
            if (receive != null && receive.serviceUUID().equalsIgnoreCase(serviceUuid)
                    && Arrays.asList(receive.characteristicUUIDs()).contains(characteristicUuid.toLowerCase())) {
                try {
                    method.invoke(target, value, characteristicUuid);
                } catch (Exception e) {
                    // A failing handler, or one with another parameter list, surfaces as a
                    // RuntimeException on the thread delivering the notification, which BleDevice
                    // makes the main thread.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * What the app hears of scans and connections.
     */
    public interface BleListener {
        void onScanResult(BleDevice device, int rssi);

        void onConnectionChange(BleDevice device, boolean connected);

        void onRssi(BleDevice device, int rssi);
    }

    /**
     * Low-energy scan on the default adapter; each result registers its device.
     */
    public class DeviceScanner {
        private boolean isScanning;

        private final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice device = addDevice(result.getDevice());
                if (listener != null) {
                    listener.onScanResult(device, result.getRssi());
                }
            }
        };

        public void setIsScanning(boolean isScanning) {
            this.isScanning = isScanning;
        }

        public void startScan() {
            BluetoothLeScanner scanner = getScanner();
            // Does nothing when a scan is already flagged, or when there is no adapter or LE
            // scanner, as while Bluetooth is off.
            if (!isScanning && scanner != null) {
                isScanning = true;
                scanner.startScan(scanCallback);
            }
        }

        public void stopScan() {
            BluetoothLeScanner scanner = getScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            // The flag is cleared even when no scanner could be reached, so a later startScan will
            // try again.
            isScanning = false;
        }

        private BluetoothLeScanner getScanner() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter == null ? null : adapter.getBluetoothLeScanner();
        }
    }
}
