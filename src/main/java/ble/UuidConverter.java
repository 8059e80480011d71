/*
 * Reads the advertised bytes least significant first into longs and builds the UUID from its high
 * and low halves.
 */
package ble;

import android.os.ParcelUuid;

import java.util.UUID;

/**
 * Turns a UUID as advertised (little-endian, 2, 4 or 16 bytes) into a ParcelUuid; short ones are placed on the
 * Bluetooth base UUID 00000000-0000-1000-8000-00805f9b34fb.
 */
public class UuidConverter {

    private static final long BASE_LSB = 0x800000805f9b34fbL;

    private static final long BASE_MSB_LOW = 0x1000L;

    public static ParcelUuid fromBytes(byte[] bytes) {
        int length = bytes.length;
        if (length != 2 && length != 4 && length != 16) {
            throw new IllegalArgumentException("uuid length must be 2, 4 or 16 bytes: " + length);
        }
        if (length == 16) {
            // Bytes 8..15 form the high half and bytes 0..7 the low half, because the whole
            // 16-byte value is little-endian.
            return new ParcelUuid(new UUID(littleEndian(bytes, 8, 8), littleEndian(bytes, 0, 8)));
        }
        long shortUuid = littleEndian(bytes, 0, length);
        // The 16- or 32-bit value goes into the top 32 bits of the high half beside 0x1000; bytes
        // {0x0D, 0x18} read as 0x180D and give 0000180d-0000-1000-8000-00805f9b34fb.
        return new ParcelUuid(new UUID((shortUuid << 32) | BASE_MSB_LOW, BASE_LSB));
    }

    private static long littleEndian(byte[] bytes, int offset, int count) {
        long value = 0;
        // It walks from the last byte to the first so the last byte ends up most significant, and
        // the mask keeps a negative byte from spreading its sign.
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }
}
