/*
 * Keeps its running instance reachable through the static instance field and tracks toys in three
 * collections: addresses seen while scanning, open GATT connections keyed by address, and devices
 * whose services were discovered. connect opens a GATT connection, and the callback discovers
 * services once the link is up. Only after that does the device count as connected and 225 get
 * posted, while a drop or a failed discovery goes through disconnect. write sends bytes to the
 * UART RX characteristic of each open connection that has it.
 */
package com.belnofen.tais.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.IBinder;

import com.belnofen.tais.entity.MdlScanNewDevice;
import com.sandy.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ble.BleUuids;
import s2.EventBusPoster;
import util.HandlerHolder;

/**
 * The Bluetooth LE service: scans for toys, connects to them and writes commands to them. It tells the screens on
 * the event bus: 227 started, 224 device found, 228 scan stopped, 225 connected, 226 disconnected, 229 failed.
 */
public class BluetoothService extends Service {

    /**
     * A scan started by scanLeDevice(true) ends after ten seconds unless it is stopped first.
     */
    private static final long SCAN_MILLIS = 10_000;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null while the service is not running.
     */
    public static BluetoothService instance;

    public boolean busy;

    public boolean scanning;

    /**
     * Holds the devices whose services were discovered; being copy-on-write, it lets callers of
     * getConnectedDevices iterate while the Bluetooth callbacks add or remove devices, with no
     * ConcurrentModificationException.
     */
    private final List<BluetoothDevice> connectedDevices = new CopyOnWriteArrayList<>();

    /**
     * Holds each open GATT connection, connected or still connecting, keyed by device address; a
     * key here stops connect from opening a second one.
     */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();

    /**
     * Holds the addresses reported since the last resetScan.
     */
    private final Set<String> found = ConcurrentHashMap.newKeySet();

    private final Runnable stopScan = () -> scanLeDevice(false);

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // found.add returns false for an address already seen, so each device is posted once
            // as 224, with status 226, until resetScan.
            if (found.add(result.getDevice().getAddress())) {
                EventBusPoster.post(new MdlEventBus(224, new MdlScanNewDevice(result.getDevice(), 226)));
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The link does not count as connected yet; that waits for service discovery.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnection, whether after connecting or while connecting, closes the
                // connection and posts 226 or 229.
                disconnect(gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                disconnect(gatt.getDevice().getAddress());
            } else if (!connectedDevices.contains(gatt.getDevice())) {
                connectedDevices.add(gatt.getDevice());
                EventBusPoster.post(new MdlEventBus(225, gatt.getDevice()));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EventBusPoster.post(new MdlEventBus(227));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        scanLeDevice(false);
        // disconnect removes entries while this loop walks the keys, which a ConcurrentHashMap key
        // view allows; each open toy gets its 226 or 229 here.
        for (String address : gatts.keySet()) {
            disconnect(address);
        }
        instance = null;
        super.onDestroy();
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public Collection<BluetoothDevice> getConnectedDevices() {
        return connectedDevices;
    }

    public boolean isConnected(String address) {
        // This compares by BluetoothDevice equality, which is by address; getRemoteDevice throws
        // on a malformed address.
        return connectedDevices.contains(adapter().getRemoteDevice(address));
    }

    public boolean canDirectConnect(String address) {
        // It only checks the address format (upper-case, as in "AA:BB:CC:DD:EE:FF") and does not
        // contact the device.
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * Forgets the devices found so far, so the next scan reports each again.
     */
    public void resetScan() {
        found.clear();
    }

    /**
     * Starts a scan that stops by itself after SCAN_MILLIS, or stops the running one.
     */
    public void scanLeDevice(boolean enable) {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        // A start while already scanning, or with no scanner because Bluetooth is off, does
        // nothing; the timed stop is scheduled before the scan starts.
        if (enable && !scanning && scanner != null) {
            scanning = true;
            HandlerHolder.getHandler().postDelayed(stopScan, SCAN_MILLIS);
            scanner.startScan(scanCallback);
        } else if (!enable && scanning) {
            scanning = false;
            // Removing the pending stop keeps a stale timer from ending a later scan early; 228 is
            // posted only when a scan was running.
            HandlerHolder.getHandler().removeCallbacks(stopScan);
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            EventBusPoster.post(new MdlEventBus(228));
        }
    }

    public void connect(String address) {
        // A second call for an address with an open or pending connection does nothing;
        // autoConnect false makes a direct attempt.
        if (!gatts.containsKey(address)) {
            gatts.put(address, adapter().getRemoteDevice(address).connectGatt(this, false, gattCallback));
        }
    }

    /**
     * Drops the toy's connection: 226 when it was connected, 229 when it never got there.
     */
    public void disconnect(String address) {
        // Removing first makes a repeated call for the same address do nothing, so 226 or 229 is
        // posted once per connection.
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            // remove reports whether the device had got past service discovery, and that decides
            // between 226 and 229.
            boolean wasConnected = connectedDevices.remove(gatt.getDevice());
            EventBusPoster.post(new MdlEventBus(wasConnected ? 226 : 229, gatt.getDevice()));
        }
    }

    /**
     * Writes to the UART RX characteristic of every connected toy; true when at least one took it.
     */
    public boolean write(byte[] data) {
        boolean written = false;
        // A connection whose services were not discovered has no UART service and is skipped.
        for (BluetoothGatt gatt : gatts.values()) {
            BluetoothGattService service = gatt.getService(BleUuids.uartServiceUuid.getUuid());
            BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(BleUuids.uartRxUuid.getUuid());
            if (rx != null) {
                rx.setValue(data);
                // writeCharacteristic only starts the write, so true means it was started, not
                // that the toy received it.
                written |= gatt.writeCharacteristic(rx);
            }
        }
        return written;
    }

    public void send(String command) {
        // The command goes out as its UTF-8 bytes, and whether any toy took it is dropped.
        write(command.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; screens reach it through the static instance.
        return null;
    }
}
