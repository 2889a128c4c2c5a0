// STAND-IN for the door lock, a Bluetooth LE device this machine lacks (see the class comment).
package com.talsafen.lock.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * STAND-IN for the Bluetooth LE door lock, a device this machine lacks. It stands on
 * Robolectric's Bluetooth shadows: it advertises at an address with a name and a signal
 * strength, accepts a GATT connection, offers service fff0 with fff1 (notify) and fff2 (write),
 * and answers each command written to fff2 with a notification worked out from the command and
 * its own state: pairing password, users in slots 1-6 (the first is the admin), locked or not,
 * battery, transmit power, unlock log and safety mode.
 */
public class StandInLock {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String address;
    public String password;
    public final String[] userNames = new String[7];
    public final byte[][] userMacs = new byte[7][];
    public boolean locked = true;
    public int battery = 0x0CA0;
    public int txPower = 1;
    public boolean safetyMode;
    /** While true the lock hears commands but answers none. */
    public boolean silent;
    /** Each unlock: slot, month, day, hour, minute. */
    public final List<int[]> unlockLog = new ArrayList<>();
    /** Every command written to the lock, as it arrived. */
    public final List<byte[]> received = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private int rssi;
    private byte[] pendingMac;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCharacteristic;

    public StandInLock(String name, String address, String password, int rssi) {
        this.name = name;
        this.address = address;
        this.password = password;
        this.rssi = rssi;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** Puts a user in a slot (1 is the admin), as pairing does. */
    public void addUser(int slot, String userName, byte[] mac) {
        userNames[slot] = userName;
        userMacs[slot] = mac;
    }

    /** Starts advertising: scans started from now on see it, and so do those under way. */
    public void advertise() {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(scanResult());
        announce();
    }

    /** The phone moves: a new signal strength, heard by the scans under way and the connection. */
    public void moveTo(int rssi) {
        this.rssi = rssi;
        if (gatt != null) {
            shadowOf(gatt).setRssi(rssi);
        }
        announce();
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /** Sends a notification of its own, such as an error answer. */
    public void send(byte... reply) {
        handler.post(() -> answer(reply));
    }

    /** Someone forced the lock: it says so with 00A0 while connected. */
    public void enterSafetyMode() {
        safetyMode = true;
        if (gatt != null) {
            answer(new byte[]{0x00, (byte) 0xA0});
        }
    }

    /** The lock drops the connection. */
    public void drop() {
        final BluetoothGatt current = gatt;
        if (current != null) {
            handler.post(() -> shadowOf(current).notifyDisconnection(address));
        }
    }

    private ScanResult scanResult() {
        return new ScanResult(device, null, rssi, System.nanoTime());
    }

    private void announce() {
        ScanResult result = scanResult();
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(write);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notifyCharacteristic);
        shadowOf(newGatt).setRssi(rssi);
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Relay());
        handler.post(() -> {
            gatt = newGatt;
            shadowOf(newGatt).notifyConnection(address);
        });
    }

    /** Passes the connection's events to the app and hears what it writes. */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothGatt.STATE_CONNECTED) {
                gatt = null;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            app.onReadRemoteRssi(g, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] command = characteristic.getValue().clone();
            app.onCharacteristicWrite(g, characteristic, status);
            handler.post(() -> handle(command));
        }
    }

    private void answer(byte[] reply) {
        BluetoothGatt current = gatt;
        if (current != null) {
            notifyCharacteristic.setValue(reply);
            app.onCharacteristicChanged(current, notifyCharacteristic, reply);
        }
    }

    private void handle(byte[] command) {
        synchronized (received) {
            received.add(command);
        }
        if (silent) {
            return;
        }
        switch (command[0]) {
            case 0x02: {
                byte[] packet = unmix(command, new int[]{1, 2, 4, 6, 8, 9});
                String given = new String(Arrays.copyOfRange(packet, 2, 2 + packet[1]));
                answer(new byte[]{0x02, (byte) (given.equals(password) ? 0x00 : 0x87)});
                break;
            }
            case 0x08:
                pendingMac = Arrays.copyOfRange(unmix(command, new int[]{1, 2, 4, 6}), 2, 8);
                answer(new byte[]{0x08, (byte) (freeSlot() > 0 ? 0x07 : 0x8E)});
                break;
            case 0x09:
                addUser(freeSlot(), new String(Arrays.copyOfRange(command, 2, 2 + command[1])), pendingMac);
                answer(new byte[]{0x09, 0x02});
                break;
            case 0x03:
                answer(new byte[]{0x03, 0x06});
                break;
            case 0x0C:
                answer(new byte[]{0x0C, 0x02, (byte) (battery >> 8), (byte) battery});
                break;
            case 0x0D: {
                byte[] mac = Arrays.copyOfRange(unmix(command, new int[]{1, 2, 4, 6}), 2, 8);
                answer(new byte[]{0x0D, (byte) (Arrays.equals(mac, userMacs[1]) ? 0x09 : 0x07)});
                break;
            }
            case 0x0E:
                answer(new byte[]{0x0E, 0x0A});
                break;
            case 0x14:
                answer(new byte[]{0x14, (byte) (locked ? 0x12 : 0x11)});
                break;
            case 0x00:
            case 0x01: {
                byte[] packet = unmix(command, new int[]{1, 2, 4, 6});
                int slot = slotOf(Arrays.copyOfRange(packet, 2, 8));
                if (slot > 0) {
                    locked = false;
                    unlockLog.add(new int[]{slot, packet[8], packet[9], packet[10], packet[11]});
                }
                answer(new byte[]{command[0], (byte) (slot > 0 ? 0x03 : 0x87)});
                break;
            }
            case 0x0B:
                locked = true;
                answer(new byte[]{0x0B, 0x04});
                break;
            case 0x15:
                answer(new byte[]{0x15, (byte) txPower});
                break;
            case 0x12: {
                int slot = command[2];
                if (userNames[slot] == null) {
                    answer(new byte[]{0x12, (byte) 0x93});
                } else {
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    reply.write(0x12);
                    reply.write(slot);
                    reply.writeBytes(userNames[slot].getBytes());
                    answer(reply.toByteArray());
                }
                break;
            }
            case 0x0A: {
                String userName = new String(Arrays.copyOfRange(command, 2, 2 + command[1]));
                int slot = Arrays.asList(userNames).indexOf(userName);
                if (slot > 0) {
                    userNames[slot] = null;
                    userMacs[slot] = null;
                }
                answer(new byte[]{0x0A, (byte) (slot > 0 ? 0x08 : 0x87)});
                break;
            }
            case 0x10:
                txPower = command[2];
                answer(new byte[]{0x10, 0x0B});
                break;
            case 0x11: {
                int n = command[2];
                if (n >= 1 && n <= unlockLog.size()) {
                    int[] entry = unlockLog.get(n - 1);
                    answer(new byte[]{0x11, 0x00, (byte) entry[0], (byte) entry[1], (byte) entry[2], (byte) entry[3], (byte) entry[4]});
                } else {
                    answer(new byte[]{0x11, (byte) 0x94});
                }
                break;
            }
            case 0x13:
                safetyMode = false;
                break;
            case 0x0F:
                drop();
                break;
            default:
                break;
        }
    }

    private int freeSlot() {
        for (int slot = 1; slot <= 6; slot++) {
            if (userNames[slot] == null) {
                return slot;
            }
        }
        return 0;
    }

    private int slotOf(byte[] mac) {
        for (int slot = 1; slot <= 6; slot++) {
            if (Arrays.equals(mac, userMacs[slot])) {
                return slot;
            }
        }
        return 0;
    }

    /**
     * Undoes the protocol's byte mixing: the last byte was mixed with 0x93, and each listed
     * position with the last byte's first value. Mixing a byte rotates it left by 3, XORs it and
     * rotates it left by 2.
     */
    static byte[] unmix(byte[] packet, int[] positions) {
        byte[] plain = packet.clone();
        int last = unmixByte(packet[packet.length - 1] & 0xFF, 0x93);
        plain[packet.length - 1] = (byte) last;
        for (int pos : positions) {
            plain[pos] = (byte) unmixByte(packet[pos] & 0xFF, last);
        }
        return plain;
    }

    private static int unmixByte(int mixed, int code) {
        int xored = ((mixed >>> 2) | (mixed << 6)) & 0xFF;
        int rotated = xored ^ code;
        return ((rotated >>> 3) | (rotated << 5)) & 0xFF;
    }
}
