/*
 * Exercises the device list screen with Bluetooth LE reported present and the adapter on.
 * Simulated devices are queued on the LE scanner and the Bluetooth service is started. The screen
 * is then driven through its scan trigger, each row's switch and its rename link. connectToy,
 * which the other Bluetooth tests also use, completes a link: it gives the device's recorded GATT
 * a service with a writable RX characteristic and reports the link as connected. The connection in
 * the service singleton and the chosen name both outlive a destroyed screen. The test relies on
 * this when it opens a second screen.
 */
package com.belnofen.tais.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnofen.tais.service.Api18Service;
import com.belnofen.tais.service.BluetoothService;
import com.belnofen.tais.view.ImageTextView;
import com.coco.gplove.R;
import com.sandy.guoguo.babylib.ui.SetContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ble.BleUuids;

@RunWith(RobolectricTestRunner.class)
public class ConnectBleDeviceActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();

    @Before
    public void bluetoothOn() {
        // Runs before each test, so every screen built here finds LE supported and the adapter
        // enabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
    }

    // The toy the service dials answers and offers the service.
    public static BluetoothGatt connectToy(BluetoothDevice toy, UUID service) {
        // Takes the first GATT recorded for the device, so a connection attempt must already have
        // been made, or get(0) throws.
        BluetoothGatt gatt = shadowOf(toy).getBluetoothGatts().get(0);
        BluetoothGattService offered = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The characteristic always uses the UART RX UUID whatever service is passed, so the
        // caller decides only which service the device appears to offer.
        offered.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.uartRxUuid.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(offered);
        // Reports the link as connected; after this the service lists the device as connected.
        shadowOf(gatt).notifyConnection(toy.getAddress());
        return gatt;
    }

    private BluetoothDevice toy(String address, String name) {
        BluetoothDevice toy = adapter.getRemoteDevice(address);
        shadowOf(toy).setName(name);
        // Queues a result with RSSI -50 and no scan record, so every later LE scan reports this
        // device.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(toy, null, -50, 0));
        return toy;
    }

    private ActivityController<ConnectBleDeviceActivity> start() {
        // Grants the scan and connect permissions before the build, so the screen does not stop at
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        return Robolectric.buildActivity(ConnectBleDeviceActivity.class).setup();
    }

    // The list's rows after the header.
    private static List<ViewGroup> rows(Activity screen) {
        // Idles first so that pending list updates are laid out before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = screen.findViewById(R.id.recyclerView);
        List<ViewGroup> rows = new ArrayList<>();
        // Child 0 is the header, so with no devices the list is empty.
        for (int i = 1; i < list.getChildCount(); i++) {
            rows.add((ViewGroup) list.getChildAt(i));
        }
        return rows;
    }

    private static ImageTextView switcher(Activity screen) {
        // Uses the first row; this fails if the list has no rows.
        return rows(screen).get(0).findViewById(R.id.itvSwitcher);
    }

    @Test
    public void scansConnectsRenamesDisconnectsAndClearsWhenBluetoothIsOff() {
        BluetoothDevice toy = toy("00:11:22:33:44:55", "LOVERUX-1");
        // This device has a different name and is left out of the list; only the first device gets
        // a row.
        toy("00:11:22:33:44:66", "Phone");
        ActivityController<ConnectBleDeviceActivity> screen = start();
        // The service is started after the screen, and it still serves the scan that the next
        // click starts.
        Robolectric.buildService(Api18Service.class).create().startCommand(0, 1);
        screen.get().findViewById(R.id.gifIV).performClick();
        List<ViewGroup> rows = rows(screen.get());
        assertEquals(1, rows.size());
        assertEquals("LOVERUX-1", ((TextView) rows.get(0).findViewById(R.id.tvName)).getText().toString());
        // Ten seconds of virtual time are enough for the scan to stop on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(BluetoothService.instance.scanning);

        // The switch asks the service to connect, and idling lets that attempt reach the device's
        // GATT before connectToy runs.
        switcher(screen.get()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = connectToy(toy, BleUuids.uartServiceUuid.getUuid());
        assertTrue(BluetoothService.instance.isConnected(toy.getAddress()));

        rows(screen.get()).get(0).findViewById(R.id.tvRename).performClick();
        // Robolectric only records the start, so the test builds the edit screen from the recorded
        // intent by hand and then feeds its result back.
        ShadowActivity.IntentForResult rename = shadowOf(screen.get()).getNextStartedActivityForResult();
        SetContentActivity edit = Robolectric.buildActivity(SetContentActivity.class, rename.intent).setup().get();
        ((EditText) edit.findViewById(R.id.etContent)).setText("Mine");
        edit.findViewById(R.id.tvDone).performClick();
        shadowOf(screen.get()).receiveResult(rename.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Destroying the screen and starting a new one checks that the name and the connection are
        // kept outside the activity.
        screen.destroy();

        screen = start();
        assertEquals("Mine", ((TextView) rows(screen.get()).get(0).findViewById(R.id.tvName)).getText().toString());
        // The new screen's switch reflects the connection that already exists.
        assertTrue(switcher(screen.get()).isChecked());
        switcher(screen.get()).performClick();
        assertFalse(switcher(screen.get()).isChecked());
        // Turning the switch off closes the GATT and leaves no connected devices.
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(BluetoothService.instance.getConnectedDevices().isEmpty());

        // A STATE_OFF broadcast clears every row from the list.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(0, rows(screen.get()).size());
        screen.destroy();
    }

    @Test
    public void refusedPermissionShowsItsToast() {
        ConnectBleDeviceActivity screen = Robolectric.buildActivity(ConnectBleDeviceActivity.class).setup().get();
        // A denied scan permission for this request code must produce the refusal toast.
        screen.onRequestPermissionsResult(103, new String[]{Manifest.permission.BLUETOOTH_SCAN},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.refuse_location_permission), ShadowToast.getTextOfLatestToast());
    }
}
