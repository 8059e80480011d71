/*
 * Walks BLE advertising data as a run of length-type-value fields and collects every UUID listed
 * in the 16, 32 and 128-bit UUID field types. Each raw chunk is passed through
 * UuidConverter.fromBytes.
 */
package ble;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析蓝牙广播数据内的UUID
 */
public class UuidParser {

    /**
     * 解析广播数据内的UUID
     *
     * @param source 广播数据
     * @return 解析出的UUID，没有时返回null
     */
    public static List<ParcelUuid> parseUuids(byte[] source) {
        if (source == null) {
            return null;
        }

        List<ParcelUuid> result = new ArrayList<>();

        try {
            int index = 0;
            while (index < source.length) {

                // The length byte counts the type byte but not itself, and zero ends parsing.
                // Example: 03 03 0D 18 gives length 3 and type 0x03, so one 2-byte UUID is read at
                // index 2, and index then moves to 4.
                int fieldLen = source[index++] & 0xFF;
                // 字段长度等于0
                if (fieldLen == 0) {
                    break;
                }

                // 字段类型
                int fieldType = source[index++] & 0xFF;
                // From here on fieldLen counts only the data bytes.
                --fieldLen;

                switch (fieldType) {

                    // 16-bit给定UUID
                    case 0x02 /* incomplete list */:
                    case 0x03 /* complete list */:
                        readUuids(source, index, fieldLen, 2, result);
                        break;

                    // 32-bit给定UUID
                    case 0x04 /* incomplete list */:
                    case 0x05 /* complete list */:
                        readUuids(source, index, fieldLen, 4, result);
                        break;

                    // 128-bit给定UUID
                    case 0x06 /* incomplete list */:
                    case 0x07 /* complete list */:
                        readUuids(source, index, fieldLen, 16, result);
                        break;

                    default:
                        index += fieldLen;
                        // continue skips the shared advance below, so each field moves index
                        // forward once.
                        continue;
                }
                index += fieldLen;
            }
            // An empty list becomes null. If reading runs past the array end, the exception is
            // caught and the list gathered so far is returned, even when it is empty.
            return result.isEmpty() ? null : result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取一个Range的内容
     */
    private static byte[] copyRange(byte[] source, int offset, int length) {
        byte[] target = new byte[length];
        System.arraycopy(source, offset, target, 0, length);
        return target;
    }

    /**
     * Cuts length bytes starting at index into unitJump-sized chunks and appends each converted
     * ParcelUuid in order.
     */
    private static int readUuids(byte[] source, int index, int length, int unitJump, List<ParcelUuid> result) {
        int offset = index;
        while (length > 0) {
            result.add(UuidConverter.fromBytes(copyRange(source, offset, unitJump)));
            length -= unitJump;
            offset += unitJump;
        }
        return offset;
    }
}
