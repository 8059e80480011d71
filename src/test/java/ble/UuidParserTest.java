/*
 * Checks that UuidParser reads advertisement bytes as length-prefixed fields, where each length
 * counts the type byte plus the payload. It collects UUIDs from the 16-, 32- and 128-bit list
 * types in field order and skips other fields, such as the leading flags field.
 */
package ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.ParcelUuid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UuidParserTest {

    /**
     * Lets the test write bytes above 127 as plain ints; the cast keeps only the low eight bits,
     * so 0xca becomes a negative byte.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void readsSixteenThirtyTwoAndHundredTwentyEightBitListsAndSkipsOtherFields() {
        // Entries are little-endian: 0x0D,0x18 reads as 0x180D and 0x78,0x56,0x34,0x12 as
        // 0x12345678, and short values are placed into the base UUID. The trailing zero bytes must
        // not add any UUID.
        byte[] data = bytes(2, 0x01, 0x06,                       // flags
                5, 0x03, 0x0D, 0x18, 0x20, 0x13,                 // two 16-bit UUIDs
                5, 0x05, 0x78, 0x56, 0x34, 0x12,                 // one 32-bit UUID
                17, 0x07, 0x9e, 0xca, 0xdc, 0x24, 0x0e, 0xe5, 0xa9, 0xe0, 0x93, 0xf3, 0xa3, 0xb5, 0x01, 0x00, 0x40, 0x6e,
                0, 0, 0);                                        // padding
        List<ParcelUuid> uuids = UuidParser.parseUuids(data);
        assertEquals(4, uuids.size());
        assertEquals(ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb"), uuids.get(0));
        assertEquals(BleUuids.shortServiceUuid, uuids.get(1));
        assertEquals(ParcelUuid.fromString("12345678-0000-1000-8000-00805f9b34fb"), uuids.get(2));
        assertEquals(BleUuids.uartServiceUuid, uuids.get(3));
    }

    @Test
    public void noUuidsGivesNullAndATruncatedRecordKeepsWhatWasRead() {
        // A flags field alone yields null, not an empty list.
        assertNull(UuidParser.parseUuids(bytes(2, 0x01, 0x06)));
        // The second field claims 5 bytes but only 2 follow; the UUID already read from the first
        // field is still returned.
        List<ParcelUuid> uuids = UuidParser.parseUuids(bytes(3, 0x03, 0x0D, 0x18, 5, 0x03, 0x20));
        assertEquals(1, uuids.size());
        assertEquals(ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb"), uuids.get(0));
    }
}
