/*
 * Pairs a scanned Bluetooth device with its connection status for the connect list. Equality and
 * the hash both use only the address, so the same toy with a different status counts as one entry.
 */
package com.belnofen.tais.entity;

import android.bluetooth.BluetoothDevice;

/**
 * A toy in the connect list; status 225 connected, 226 not. Equal by the device's address.
 */
public class MdlScanNewDevice {

    public BluetoothDevice device;

    public int status;

    public MdlScanNewDevice(BluetoothDevice device, int status) {
        this.device = device;
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MdlScanNewDevice && device.getAddress().equals(((MdlScanNewDevice) o).device.getAddress());
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }

    @Override
    public String toString() {
        return device.getAddress() + " " + status;
    }
}
