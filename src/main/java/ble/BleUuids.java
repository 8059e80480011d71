/*
 * ParcelUuid constants used to match BLE services and characteristics.
 */
package ble;

import android.os.ParcelUuid;

public class BleUuids {

    public static final ParcelUuid uartServiceUuid = ParcelUuid.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Has the same form uuidFromShortString builds: the short value 1320 placed inside the
     * Bluetooth base UUID.
     */
    public static final ParcelUuid shortServiceUuid = ParcelUuid.fromString("00001320-0000-1000-8000-00805f9b34fb");

    /**
     * The UART service, RX and TX values differ only in their first group.
     */
    public static final ParcelUuid uartRxUuid = ParcelUuid.fromString("6e405257-b5a3-f393-e0a9-e50e24dcca9e");
    public static final ParcelUuid uartTxUuid = ParcelUuid.fromString("6e404859-b5a3-f393-e0a9-e50e24dcca9e");
}
