package com.talsafen.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import com.cynevel.grandroid.ble.GrandroidBle;
import com.talsafen.lock.ble.BleProtocol;
import com.talsafen.lock.stub.Host;
import com.talsafen.lock.stub.StandInLock;
import com.talsafen.lock.util.ByteUtils;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

/**
 * The byte rules of the lock protocol: hex text, timestamps, the checksum mixing and the packets.
 */
public class ProtocolRulesTest extends AppRun {

    @Test
    public void hexTextAndTimestampBytes() {
        // Shows three hex forms: lowercase with a comma after each byte, uppercase with no
        // separator, and lowercase with a space after each byte; -1 prints as ff.
        assertEquals("0a,ff,", ByteUtils.toHexString(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("0AFF", BleProtocol.bytesToHex(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("01 ff ", BleProtocol.byte2Hex(new byte[]{1, -1}));
        // Padding appends zero bytes up to the requested length.
        assertArrayEquals(new byte[]{1, 2, 0, 0}, ByteUtils.padArray(new byte[]{1, 2}, 4));
        // Offset 2 puts the month at index 2, the day at 3 and the hour at 4; the month is
        // Calendar's zero-based month plus one.
        byte[] packet = ByteUtils.writeTimestamp(new byte[7], 2);
        Calendar now = Calendar.getInstance(Locale.TAIWAN);
        assertEquals(now.get(Calendar.MONTH) + 1, packet[2]);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), packet[3]);
        assertEquals(now.get(Calendar.HOUR_OF_DAY), packet[4]);
    }

    @Test
    public void checksumMixesTheListedPositionsWithTheLastByteAndTheLastWith0x93() {
        // 0x80 rotated left by 3 is 0x04, XOR 0x05 is 0x01, rotated left by 2 is 0x04;
        // 0x05 rotated left by 3 is 0x28, XOR 0x93 is 0xBB, rotated left by 2 is 0xEE.
        byte[] packet = ByteUtils.applyChecksum(new byte[]{0x01, (byte) 0x80, 0x00, 0x05}, new int[]{1});
        // Positions 0 and 2 are neither listed nor last, so they keep their values.
        assertArrayEquals(new byte[]{0x01, 0x04, 0x00, (byte) 0xEE}, packet);
    }

    @Test
    public void packetsCarryTheirHeadersAndOnlyWhatFits() {
        StandInLock lock = new StandInLock("EZSET-A", ADDRESS, "1234", -60);
        // The BLE library's device is connected first, so the protocol built next writes over a
        // live link.
        GrandroidBle.getInstance().addDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).connect();
        Host.pass(0);
        BleProtocol protocol = new BleProtocol(ADDRESS);
        protocol.loadUnlockLog(51);
        protocol.loadUnlockLog(50);
        protocol.setBleTxPower(300);
        protocol.loadUsers(2);
        protocol.deleteUser("Bob".getBytes());
        protocol.unLock(new byte[]{1, 2, 3, 4, 5, 6});
        Host.pass(0);
        // Six requests go out but only five packets arrive, so one of the requests sends nothing.
        assertEquals(5, lock.received.size());
        assertArrayEquals(new byte[]{17, 3, 50, 103, -119}, lock.received.get(0));
        assertArrayEquals(new byte[]{16, 3, 44, 86, 120}, lock.received.get(1));
        assertArrayEquals(new byte[]{18, 3, 2, 1, 35}, lock.received.get(2));
        assertArrayEquals(new byte[]{10, 3, 'B', 'o', 'b'}, lock.received.get(3));
        // Only the length and first byte of the unlock packet are checked.
        assertEquals(13, lock.received.get(4).length);
        assertEquals(1, lock.received.get(4)[0]);
    }
}
