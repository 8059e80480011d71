/*
 * Checks two parts of BluetoothHelper: turning a four-digit hex string into a full UUID, and
 * sending text commands to connected devices. The command test creates the Bluetooth service under
 * Robolectric and asks it to connect two simulated devices.
 * ConnectBleDeviceActivityTest.connectToy then completes each link: one device offers the UART
 * service and the other offers a second service. The bytes last written to each GATT show which
 * device received each command. Finally the test disconnects the device and stops the service, and
 * checks that later sends return false.
 */
package ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.belnofen.tais.service.Api18Service;
import com.belnofen.tais.service.BluetoothService;
import com.belnofen.tais.ui.ConnectBleDeviceActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest {

    @Test
    public void uuidFromShortStringFillsTheBaseUuid() {
        // The four digits follow the leading 0000 of the base UUID, with case folded, so "180D"
        // gives 0000180d-0000-1000-8000-00805f9b34fb.
        assertEquals(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothHelper.uuidFromShortString("180D"));
        // 'g' is not a hex digit, so the call must throw rather than return a UUID.
        assertThrows(IllegalArgumentException.class, () -> BluetoothHelper.uuidFromShortString("18g0"));
    }

    @Test
    public void commandsReachTheRxCharacteristic() {
        Robolectric.buildService(Api18Service.class).create();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice uartToy = adapter.getRemoteDevice("00:11:22:33:44:01");
        BluetoothDevice otherToy = adapter.getRemoteDevice("00:11:22:33:44:02");
        // Connect is asked for before connectToy, because connectToy takes the first GATT the
        // shadow device recorded, and that GATT exists only after a connection attempt.
        BluetoothService.instance.connect(uartToy.getAddress());
        BluetoothService.instance.connect(otherToy.getAddress());
        BluetoothGatt uart = ConnectBleDeviceActivityTest.connectToy(uartToy, BleUuids.uartServiceUuid.getUuid());
        BluetoothGatt other = ConnectBleDeviceActivityTest.connectToy(otherToy, BleUuids.shortServiceUuid.getUuid());
        // Both devices count as connected, so the empty write on the other device below shows that
        // commands are chosen by service, not by connection.
        assertEquals(2, BluetoothService.instance.getConnectedDevices().size());

        assertTrue(BluetoothHelper.sendPreset(3));
        // Each command is written to the RX characteristic as ASCII text in the form name, colon,
        // value, semicolon.
        assertEquals("Preset:3;", new String(shadowOf(uart).getLatestWrittenBytes()));
        assertTrue(BluetoothHelper.vibrate(7));
        assertEquals("Vibrate:7;", new String(shadowOf(uart).getLatestWrittenBytes()));
        assertTrue(BluetoothHelper.vibrateDefault());
        // vibrateDefault sends the same command as vibrate with value 0.
        assertEquals("Vibrate:0;", new String(shadowOf(uart).getLatestWrittenBytes()));
        // The second device also has an RX characteristic but sits under another service, and it
        // never receives a write.
        assertNull(shadowOf(other).getLatestWrittenBytes());

        BluetoothService.instance.disconnect(uartToy.getAddress());
        // The only UART device is gone, so the send reports false.
        assertFalse(BluetoothHelper.sendPreset(1));
        BluetoothHelper.stopService();
        // After stopService, the string form of vibrate also returns false.
        assertFalse(BluetoothHelper.sendVibrate("1"));
    }
}
