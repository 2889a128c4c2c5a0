/*
 * Builds fixed-format command packets for a BLE lock and writes them to the write characteristic
 * of service fff0, with replies delivered through an annotated receive handler to a registered
 * listener. Each command method fills a byte array whose first byte is the command code shown in
 * hex above it and whose second byte is a length. It then sends through
 * GrandroidBle.with(deviceAddress), falling back on most paths to the stored BleDevice when that
 * chain throws. All command methods are synchronized on the same object, so sends from several
 * threads run one at a time, including their 300 ms pre-send sleeps.
 */
package com.talsafen.lock.ble;

import com.talsafen.lock.Logger;
import com.talsafen.lock.util.ByteUtils;
import com.cynevel.grandroid.ble.GrandroidBle;
import com.cynevel.grandroid.ble.annotations.OnBleDataReceive;
import com.cynevel.grandroid.ble.controller.BleDevice;

import java.io.ByteArrayOutputStream;

public class BleProtocol {

    /**
     * Only stored and returned through its setter; readRssi does not update it.
     */
    private int currentRssi;

    private String deviceAddress;

    /**
     * Set from outside via setIsConnected; no method here changes it on its own.
     */
    private boolean isConnected;

    /**
     * Fallback device used by most command methods when the GrandroidBle.with chain throws; null
     * until setBleDevice is called, in which case the fallback is skipped.
     */
    private BleDevice bleDevice;

    private OnConnectionChangeListener onConnectionChangeListener;

    private OnReceiveDataListener onReceiveDataListener;

    /**
     * Lazily created shared instance; onReceiveData reads its listener whichever instance receives
     * the data.
     */
    private static BleProtocol instance;

    /**
     * Uppercase digit table indexed by a nibble value 0 to 15 in bytesToHex.
     */
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * 使用此方法在Class上綁定deviceAddress
     * @param deviceAddress ble device address
     */
    public BleProtocol(String deviceAddress) {
        this.deviceAddress = deviceAddress;
        // Hands this object to GrandroidBle.getInstance().bind together with the address, the same
        // step init performs for the shared instance.
        GrandroidBle.getInstance().bind(deviceAddress, this);
    }

    /**
     * Needed for the object from getInstance, whose private constructor leaves deviceAddress null;
     * until this runs, GrandroidBle.with is called with null.
     */
    public void init(String deviceAddress) {
        this.deviceAddress = deviceAddress;
        GrandroidBle.getInstance().bind(deviceAddress, this);
    }

    private BleProtocol(){
    }

    /**
     * Creates the instance on the first call only; later calls return the same object with
     * whatever address init gave it.
     */
    public static BleProtocol getInstance() {
        if (instance==null){
            instance = new BleProtocol();
        }
        return instance;
    }

    /**
     * All three use the standard Bluetooth base UUID with 16-bit short forms fff0, fff2 and fff1;
     * commands are always written to wUUID.
     */
    public static final String serviceUUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String wUUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String rUUID = "0000fff1-0000-1000-8000-00805f9b34fb";

    /*00*/
    public synchronized boolean unLockBackground(byte[] patternName) {
        // The pause runs while holding this object's monitor, so other synchronized commands wait
        // behind it; an interrupt is printed and the sleep is skipped rather than aborting the
        // send.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Layout is code, fixed length 6, then up to 11 name bytes from index 2; unused bytes stay
        // 0 before fillPacket and applyChecksum run.
        byte[] packet = new byte[13];
        packet[0] = 0;
        packet[1] = 6;
        // patternName longer than 11 bytes throws ArrayIndexOutOfBoundsException here, outside the
        // try, so it reaches the caller.
        for (int i = 0; i < patternName.length; i++) {
            packet[i + 2] = patternName[i];
        }
        // Both helpers receive the packet after the name is copied, so the name bytes are in place
        // before those index sets are applied.
        ByteUtils.fillPacket(packet,0,8);
        ByteUtils.applyChecksum(packet,new int[]{1, 2, 4, 6});
        boolean success;
        // Returns the library's send result; any exception yields false and, unlike unLock, no
        // fallback send through bleDevice is tried.
        try {
            success = GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
            Logger.logDebug("background unlock success?" + success);
        } catch (Exception e) {
            Logger.logError(e);
            success = false;
        }
        return success;
    }

    /*01*/
    public synchronized void unLock(byte[] patternName) {
        // Same layout and helper calls as unLockBackground, but with code 1, no pre-send pause and
        // no return value.
        byte[] packet = new byte[13];
        packet[0] = 1;
        packet[1] = 6;
        for (int i = 0; i < patternName.length; i++) {
            packet[i + 2] = patternName[i];
        }
        ByteUtils.fillPacket(packet,0,8);
        ByteUtils.applyChecksum(packet,new int[]{1, 2, 4, 6});
        // Any exception, including one thrown while building the log text, triggers the fallback
        // send through bleDevice when it is set.
        try {
            Logger.logInfo("encrypted result =" + byte2Hex(packet));
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (Exception e) {
            if (getBleDevice() != null) {
                getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
    }

    /*02*/
    public synchronized void enterPairMode(byte[] patternName) {
        // Unlike the 13-byte commands, byte 1 is the real name length and the packet is 17 bytes,
        // so at most 15 name bytes fit; helper arguments differ (11, 12 and six indexes).
        byte[] packet = new byte[17];
        packet[0] = 2;
        packet[1] = (byte) patternName.length;
        for (int i = 0; i < patternName.length; i++) {
            packet[i + 2] = patternName[i];
        }
        ByteUtils.fillPacket(packet,11,12);
        ByteUtils.applyChecksum(packet,new int[]{1, 2, 4, 6, 8, 9});
        try {
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (Exception e) {
            if (getBleDevice() != null) {
                getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
    }

    /*03*/
    public synchronized void exitPairMode() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A fixed four-byte packet of code, length 2 and two constant bytes, sent as is with no
        // helper calls.
        byte[] packet = new byte[4];
        packet[0] = 3;
        packet[1] = 2;
        packet[2] = 51;
        packet[3] = 68;
        try {
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (NullPointerException e) {
            if (getBleDevice() != null) {
                getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
    }

    /*0d*/
    public synchronized void enterAdminMode(byte[] patternName) {
        // Logging happens before the try, so a failure in byte2Hex is not caught by the fallback
        // below.
        byte[] packet = new byte[13];
        packet[0] = 13;
        packet[1] = 6;
        for (int i = 0; i < patternName.length; i++) {
            packet[i + 2] = patternName[i];
        }
        ByteUtils.fillPacket(packet,0,8);
        ByteUtils.applyChecksum(packet,new int[]{1, 2, 4, 6});
        Logger.logInfo("encrypted result =" + byte2Hex(packet));
        try {
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (Exception e) {
            if (getBleDevice() != null) {
                getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
    }

    /*0e*/
    public synchronized void exitAdminMode() {
        byte[] packet = new byte[4];
        packet[0] = 14;
        packet[1] = 2;
        packet[2] = 35;
        packet[3] = 69;
        try {
            // A null-pointer failure with bleDevice set retries silently; nothing is logged on
            // this path.
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (NullPointerException e) {
            if (getBleDevice() != null) {
                getBleDevice().send(serviceUUID, wUUID, packet);
            }
        }
    }

    /*08*/
    public synchronized void inputSetting(byte[] setting) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Same 13-byte layout as unLock with code 8; setting must be at most 11 bytes.
        byte[] packet = new byte[13];
        packet[0] = 8;
        packet[1] = 6;
        for (int i = 0; i < setting.length; i++) {
            packet[i + 2] = setting[i];
        }
        ByteUtils.fillPacket(packet,0,8);
        ByteUtils.applyChecksum(packet,new int[]{1, 2, 4, 6});
        try {
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (Exception e) {
            if (getBleDevice() != null) {
                getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
    }

    /*09*/
    public synchronized boolean inputUserName(byte[] user) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Packet is exactly user.length + 2 bytes with no padding or helper calls; lengths above
        // 127 wrap when cast into byte 1.
        byte[] packet = new byte[user.length + 2];
        packet[0] = 9;
        packet[1] = (byte) user.length;
        for (int i = 0; i < user.length; i++) {
            packet[i + 2] = user[i];
        }
        try {
            // On failure with bleDevice set, the fallback's send result is returned instead of
            // being logged.
            return GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (Exception e) {
            if (getBleDevice() != null) {
                return getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
        return false;
    }

    /*0b*/
    public synchronized boolean lock() {
        // Returns the primary send result, or the fallback result when a NullPointerException
        // occurs and bleDevice is set; otherwise false.
        byte[] packet = new byte[4];
        packet[0] = 11;
        packet[1] = 2;
        packet[2] = 52;
        packet[3] = 86;
        try {
            return GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (NullPointerException e) {
            if (getBleDevice() != null) {
                return getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
        return false;
    }

    /*0c*/
    public synchronized boolean readPowerStatus() {
        byte[] packet = new byte[4];
        packet[0] = 12;
        packet[1] = 2;
        packet[2] = 120;
        packet[3] = -112;
        try {
            return GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (NullPointerException e) {
            Logger.logError(e);
            return false;
        }
    }

    /*15*/
    public synchronized void getCurrentTxPower() {
        byte[] packet = new byte[4];
        packet[0] = 21;
        packet[1] = 2;
        packet[2] = 86;
        packet[3] = 120;
        try {
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (NullPointerException e) {
            if (getBleDevice() != null) {
                getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
    }

    /*0f*/
    public synchronized void disconnectLock() {
        byte[] packet = new byte[4];
        packet[0] = 15;
        packet[1] = 2;
        packet[2] = 0;
        packet[3] = 0;
        try {
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (NullPointerException e) {
            // The fallback repeats the same four bytes, and any exception from it is discarded.
            try {
                if (getBleDevice() != null) {
                    getBleDevice().send(serviceUUID, wUUID, new byte[]{15, 2, 0, 0});
                }
            } catch (Exception ee) {
            }
        }
    }

    /*10*/
    public synchronized void setBleTxPower(int power) {
        byte[] packet = new byte[5];
        packet[0] = 16;
        packet[1] = 3;
        // The cast keeps only the low eight bits, so 256 sends as 0 and -1 sends as 0xFF.
        packet[2] = (byte) power;
        packet[3] = 86;
        packet[4] = 120;
        try {
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (NullPointerException e) {
            if (getBleDevice() != null) {
                getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
    }

    /*11*/
    public synchronized void loadUnlockLog(int id) {
        Logger.logDebug("loadUnlockLog " + id);
        // Ids above 50 return without sending; negative ids are not rejected, and the cast keeps
        // the low eight bits.
        if (id > 50) {
            return;
        }
        byte[] packet = new byte[5];
        packet[0] = 17;
        packet[1] = 3;
        packet[2] = (byte) id;
        packet[3] = 103;
        packet[4] = -119;
        try {
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (NullPointerException e) {
            if (getBleDevice() != null) {
                getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
    }

    /*12*/
    public synchronized void loadUsers(int index) {
        byte[] packet = new byte[5];
        packet[0] = 18;
        packet[1] = 3;
        // index is cast to one byte, so only its low eight bits reach the lock.
        packet[2] = (byte) index;
        packet[3] = 1;
        packet[4] = 35;
        try {
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannels();
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (NullPointerException e) {
            if (getBleDevice() != null) {
                getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
    }

    /*0a*/
    public synchronized boolean deleteUser(byte[] name) {
        // The header's length byte is cast from name.length, so names over 127 bytes wrap; if
        // writing to the stream fails, packet still holds only the two header bytes when the
        // fallback sends it.
        ByteArrayOutputStream bso = new ByteArrayOutputStream();
        byte[] packet = {10, (byte) name.length};
        try {
            bso.write(packet);
            bso.write(name);
            packet = bso.toByteArray();
            return GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (Exception e) {
            if (getBleDevice() != null) {
                getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
        return false;
    }

    /*14*/
    public synchronized void detectLockStatus() {
        byte[] packet = new byte[4];
        packet[0] = 20;
        packet[1] = 2;
        packet[2] = 18;
        packet[3] = 52;
        try {
            GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).send(packet);
        } catch (NullPointerException e) {
            if (getBleDevice() != null) {
                getBleDevice().send(serviceUUID, wUUID, packet);
            }
            Logger.logError(e);
        }
    }

    /*13*/
    public synchronized boolean muteAlarm() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] packet = new byte[4];
        packet[0] = 19;
        packet[1] = 2;
        packet[2] = 69;
        packet[3] = 103;
        try {
            // Sends only through bleDevice; if it is null the NullPointerException is caught and
            // false is returned.
            return getBleDevice().send(serviceUUID, wUUID, packet);
        } catch (NullPointerException e) {
            Logger.logError(e);
        }
        return false;
    }

    public synchronized boolean readRssi() {
        try {
            // Returns the library's readRssi result; a NullPointerException from the chain yields
            // false.
            return GrandroidBle.with(deviceAddress).findService(serviceUUID).getChannel(wUUID).readRssi();
        } catch (NullPointerException e) {
        }
        return false;
    }

    /**
     * Looks the device up by the current address on each call rather than returning the stored
     * bleDevice.
     */
    public BleDevice getDevice() {
        return GrandroidBle.with(deviceAddress);
    }

    /**
     * Each byte is offset by 0x100 so the lowercase hex always has two digits after substring(1);
     * for -1, 0xFF + 0x100 = 0x1ff gives "ff", and every byte, including the last, is followed by
     * a space.
     */
    public static String byte2Hex(byte[] bytes) {
        String stmp = "";
        for (int n = 0; n < bytes.length; n++) {
            stmp = stmp + Integer.toString((bytes[n] & 0xFF) + 0x100, 16).substring(1) + " ";
        }
        return stmp;
    }

    @OnBleDataReceive(serviceUUID = serviceUUID, characteristicUUIDs = {rUUID, wUUID})
    public void onReceiveData(byte[] value, String fromWhatCharacteristicUUID) {
        Logger.logDebug("fromWhatCharacteristicUUID=" + fromWhatCharacteristicUUID + "  " + bytesToHex(value));
        // Listener lookup goes through getInstance(), so a listener must be set on the shared
        // instance even when data arrives on an object made with the public constructor.
        if (BleProtocol.getInstance().getOnReceiveDataListener() != null) {
            BleProtocol.getInstance().getOnReceiveDataListener().onReceiveData(value,fromWhatCharacteristicUUID);
        }
    }

    /**
     * Uppercase, no separators, two characters per byte; for {0x0A, -1}, 10 gives '0' and 'A', and
     * 255 gives 'F' and 'F', so the result is "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Receives the raw bytes and which of rUUID or wUUID they came from, as passed by
     * onReceiveData.
     */
    public interface OnReceiveDataListener {
        void onReceiveData(byte[] data,String fromWhatCharacteristicUUID);
    }

    public OnReceiveDataListener getOnReceiveDataListener() {
        return onReceiveDataListener;
    }

    public void setOnReceiveDataListener(OnReceiveDataListener onReceiveDataListener) {
        this.onReceiveDataListener = onReceiveDataListener;
    }

    /**
     * Called by setIsConnected with the value just stored.
     */
    public interface OnConnectionChangeListener{
        void onConnectionChange(boolean isConnected);
    }

    public OnConnectionChangeListener getOnConnectionChangeListener() {
        return onConnectionChangeListener;
    }

    public void setOnConnectionChangeListener(OnConnectionChangeListener onConnectionChangeListener) {
        this.onConnectionChangeListener = onConnectionChangeListener;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Notifies the listener on the caller's thread on every call, even when the value has not
     * changed.
     */
    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
        if (onConnectionChangeListener!=null){
            onConnectionChangeListener.onConnectionChange(isConnected);
        }
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    /**
     * Supplies the device used by the fallback sends and by muteAlarm; passing null turns those
     * fallbacks off.
     */
    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public int getCurrentRssi() {
        return currentRssi;
    }

    public void setCurrentRssi(int currentRssi) {
        this.currentRssi = currentRssi;
    }
}
