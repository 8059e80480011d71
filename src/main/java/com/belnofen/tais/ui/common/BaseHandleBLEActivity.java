/*
 * Base screen that requests Bluetooth-related runtime permissions on creation. Once they are
 * granted and Bluetooth is enabled, it registers a receiver for adapter state changes and starts
 * Api18Service in the foreground. Event-bus messages then drive the subclass: event 224 hands each
 * scanned device to onDeviceFound, event 228 calls onScanStopped, and event 227 checks GPS on
 * devices below Android 12. The receiver stops the helper's service on every adapter state change
 * and starts it again when the adapter turns on, and onDestroy unregisters it.
 */
package com.belnofen.tais.ui.common;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.coco.gplove.R;
import com.belnofen.tais.entity.MdlScanNewDevice;
import com.belnofen.tais.service.Api18Service;
import com.sandy.guoguo.babylib.ui.BaseActivity;
import com.sandy.guoguo.babylib.utils.eventbus.MdlEventBus;

import ble.BluetoothHelper;

import r2.LogUtil;
import r2.TextUtil;

import u2.PermissionUtils;

@Deprecated
public abstract class BaseHandleBLEActivity extends BaseActivity {


    /**
     * Captured in onCreate before requestBlePermissions runs, because both the permission branch
     * and the service start read it.
     */
    private int sdkVersion;
    /**
     * True on Android 12 and up, where the scan permissions are requested instead of location.
     * Below that it starts false and is refreshed from the system GPS setting on event 227 or
     * request code 2.
     */
    protected boolean gpsOk;

    private BluetoothStateReceiver stateReceiver;


    /**
     * Below API 18 it shows an unsupported toast and finishes the screen. From API 18 up, the
     * intent targets Api18Service and is started as a foreground service.
     */
    private void startBleService() {
        Intent serviceIntent = new Intent();
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LogUtil.showToast(getString(R.string.can_not_support));
            finish();
        } else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            serviceIntent.setClass(this, Api18Service.class);
        }
        ContextCompat.startForegroundService(this, serviceIntent);
    }

    /**
     * Both branches use request code 103, which onPermissionGranted matches to continue the
     * Bluetooth startup.
     */
    private void requestBlePermissions() {
        if (sdkVersion >= Build.VERSION_CODES.S) {
            gpsOk = true;
            PermissionUtils.request(this, 103,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            gpsOk = false;
            PermissionUtils.request(this, 103,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }


    private class BluetoothStateReceiver extends BroadcastReceiver {

        public BluetoothStateReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which matches neither state, so only the service stop
            // below happens.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            // Runs for every state, including the turning-on and turning-off transitions, so the
            // service is stopped before an ON restart.
            BluetoothHelper.stopService();
            if (blueState == BluetoothAdapter.STATE_ON) {
                onBluetoothOn();
            } else if (blueState == BluetoothAdapter.STATE_OFF) {
                showBleClosedNotice();
            }
        }


    }

    private void unregisterStateReceiver() {
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    /**
     * Registers the receiver before starting the service, so adapter changes during startup reach
     * onReceive.
     */
    private void restartBle() {
        registerStateReceiver();
        startBleService();
    }

    private void registerStateReceiver() {
        stateReceiver = new BluetoothStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, intentFilter);
    }


    @Override
    public void onPermissionDenied(int requestCode) {
        super.onPermissionDenied(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK restarts Bluetooth handling; request code 2 only re-reads
        // the GPS state.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    restartBle();
                }
                break;
            case 2:
                gpsOk = TextUtil.isGpsEnabled(this);
                LogUtil.e("----------1------------------gps:%s", gpsOk);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkVersion = Build.VERSION.SDK_INT;
        requestBlePermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterStateReceiver();
    }


    @Override
    public synchronized void onEventBusMessage(MdlEventBus event) {
        super.onEventBusMessage(event);
        switch (event.eventType) {

            // 蓝牙服务已启动
            case 227:
                LogUtil.e("服务启动，到这里没有...");
                // Android 12 and up skip this check because gpsOk was already set true in
                // requestBlePermissions. Below that, a disabled GPS opens the settings screen.
                if (sdkVersion < Build.VERSION_CODES.S) {
                    gpsOk = TextUtil.isGpsEnabled(this);
                    LogUtil.e("----------2------------------gps:%s", gpsOk);
                    if (!gpsOk) {
                        TextUtil.openGpsSettings(this);
                    }
                }
                break;
            // 扫描到设备
            case 224:
                MdlScanNewDevice newDevice = (MdlScanNewDevice) event.data;
                LogUtil.e("搜到数据：%s", newDevice);
                onDeviceFound(newDevice);
                break;

            // 扫描结束
            case 228:
                onScanStopped();
                break;

            default:
                break;
        }
    }

    public abstract void onDeviceFound(MdlScanNewDevice newDevice);

    public abstract void onScanStopped();

    /**
     * Called by the receiver when the adapter turns off; subclasses may override it.
     */
    public void showBleClosedNotice() {
        LogUtil.showToast(getString(R.string.close_ble_notice));
    }

    /**
     * Called by the receiver right after it stopped the service on STATE_ON, so this starts the
     * service again.
     */
    public void onBluetoothOn() {
        startBleService();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // For code 103, the receiver and service start only if checkBluetoothEnabled returns true;
        // otherwise this method does nothing further.
        switch (requestCode) {
            case 103: {
                if (BluetoothHelper.checkBluetoothEnabled(this)) {
                    restartBle();
                }
            }
            break;

            default:
                break;
        }
    }
}
