/*
 * Builds and adjusts outgoing packets. fillPacket zero-pads and writes the current time into five
 * bytes. applyChecksum mixes chosen bytes with the packet's last byte. Both change the array they
 * get and return it, or a padded copy.
 */
package com.talsafen.lock.util;

import com.talsafen.lock.Logger;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class ByteUtils {
    /**
     * Each byte becomes two lowercase hex digits and a comma, so {0x0A, 0xFF} gives "0a,ff,".
     */
    public static String toHexString(byte[] byteSrc) {
        String ret = "";
        for (int i = 0; i < byteSrc.length; i++) {
            ret += Integer.toString((byteSrc[i] & 0xff) + 0x100, 16).substring(1) + ",";
        }
        return ret;
    }

    /**
     * Returns the same array when it is long enough, otherwise a zero-filled longer copy.
     */
    public static byte[] padArray(byte[] arrays, int size) {
        if (arrays.length < size) {
            arrays = Arrays.copyOf(arrays, size);
        }
        return arrays;
    }

    public static byte[] fillPacket(byte[] packet, int padSize, int timeIndex) {
        if (padSize > 0) {
            packet = padArray(packet, padSize);
        }
        writeTimestamp(packet, timeIndex);
        return packet;
    }

    /**
     * Reads all original values first, so each listed position mixes with the unchanged last byte.
     * The last byte is mixed with 0x93 only afterwards. An empty packet fails parsing.
     */
    public static byte[] applyChecksum(byte[] packet, int[] positions) {
        Logger.debug("result =" + toHexString(packet));
        String s = toHexString(packet);
        String[] split = s.split(",");
        int lastByte = Integer.parseInt(split[split.length - 1], 16);
        for (int pos : positions) {
            int current = Integer.parseInt(split[pos], 16);
            packet[pos] = mixByte(current, lastByte);
        }
        packet[packet.length - 1] = mixByte(lastByte, 0x93);
        return packet;
    }

    /**
     * Adds 1 because MONTH is zero-based; index + 4 must lie inside the buffer.
     */
    public static byte[] writeTimestamp(byte[] buffer, int index) {
        Calendar ca = Calendar.getInstance(Locale.TAIWAN);
        Logger.info("currentTime=" + ca.get(Calendar.MONTH) + "1/" + ca.get(Calendar.DAY_OF_MONTH) + "/" + ca.get(Calendar.HOUR_OF_DAY) + "/" + ca.get(Calendar.MINUTE) + "/" + ca.get(Calendar.SECOND));
        buffer[index] = (byte) (ca.get(Calendar.MONTH) + 1);
        buffer[index + 1] = (byte) ca.get(Calendar.DAY_OF_MONTH);
        buffer[index + 2] = (byte) ca.get(Calendar.HOUR_OF_DAY);
        buffer[index + 3] = (byte) ca.get(Calendar.MINUTE);
        buffer[index + 4] = (byte) ca.get(Calendar.SECOND);
        return buffer;
    }

    /**
     * Rotates the byte left by 3, XORs it with mixCode, then rotates left by 2. For example, 0x01
     * becomes 0x08, then 0x9B with 0x93, then 0x6E.
     */
    private static byte mixByte(int codeByte, int mixCode) {
        int shifted = codeByte << 3;
        int rotated = shifted | ((shifted & 0x700) >> 8);
        int mixed = rotated ^ mixCode;
        int shiftedMix = mixed << 2;
        int rotatedMix = shiftedMix | ((shiftedMix & 0x300) >> 8);
        return (byte) (rotatedMix & 0xff);
    }
}
