package com.belnofen.tais.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The Bluetooth LE service: scans for toys, connects to them and writes commands to them.
 */
public class BluetoothService extends Service {

    public static BluetoothService instance;

    public boolean busy;

    private final List<BluetoothDevice> connectedDevices = new ArrayList<>();

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public Collection<BluetoothDevice> getConnectedDevices() {
        return connectedDevices;
    }

    public void scanLeDevice(boolean enable) {
    }

    public boolean write(byte[] data) {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
