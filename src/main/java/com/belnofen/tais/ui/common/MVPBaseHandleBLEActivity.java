/*
 * Presenter-based base screen that requests Bluetooth-related permissions on creation and starts
 * Api18Service once permission is granted and Bluetooth is enabled. Subclasses then search for or
 * connect to devices through BluetoothService.instance. Four flags gate the work: permission
 * granted (request code 103), service started (event 227), GPS on, and a search request, which is
 * retried when event 227 or request code 2 arrives. Scan results arrive as event 224 and scan end
 * as event 228, both forwarded to the abstract callbacks. A receiver for adapter state changes
 * stops the helper's service on each change and restarts it when the adapter turns on.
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

import androidx.core.content.ContextCompat;

import com.coco.gplove.R;
import com.belnofen.tais.entity.MdlScanNewDevice;
import com.belnofen.tais.service.Api18Service;
import com.belnofen.tais.service.BluetoothService;
import com.sandy.guoguo.babylib.ui.MVPBaseActivity;
import com.sandy.guoguo.babylib.utils.eventbus.MdlEventBus;

import ble.BluetoothHelper;

import g2.VersionUtils;

import q2.BleCallback;
import q2.BaseBlePresenter;
import q2.BleContract;

import util.HandlerHolder;
import r2.LogUtil;
import r2.TextUtil;

import u2.PermissionUtils;

public abstract class MVPBaseHandleBLEActivity<MVP_P extends BaseBlePresenter<? extends BleContract, ? extends BleCallback>> extends MVPBaseActivity<MVP_P> {


    /**
     * Set to true only in onPermissionGranted for request code 103.
     */
    protected  boolean isPermissionOk;
    /**
     * Set to true when event 227 arrives; startSearch and connectOrSearch start nothing until
     * then.
     */
    protected boolean isServiceOk;
    /**
     * When true, event 227 (with permission granted) and request code 2 both call startSearch, so
     * a search asked for early runs once its prerequisites are met.
     */
    protected boolean isSearchRequested;
    /**
     * Starts true only on the Android 12+ branch that skips location permissions. Otherwise it is
     * refreshed from the system GPS setting before a search and on event 227 or request code 2.
     */
    protected boolean isGpsOk;

    private int sdkVersion;

    private BluetoothStateReceiver stateReceiver;


    private class BluetoothStateReceiver extends BroadcastReceiver {

        public BluetoothStateReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {


            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            // Runs for every state value, including the transitions and the -1 default, so the
            // service is stopped before an ON restart.
            BluetoothHelper.stopService();
            if (blueState == BluetoothAdapter.STATE_ON) {
                MVPBaseHandleBLEActivity.this.onBluetoothOn();
            } else if (blueState == BluetoothAdapter.STATE_OFF) {
                MVPBaseHandleBLEActivity.this.showBleClosedNotice();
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


    /**
     * Below API 18 it toasts and finishes the screen. From API 18 up it starts Api18Service as a
     * foreground service.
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
     * 安卓12及以上申请蓝牙扫描/连接权限，无需再检查定位；否则申请定位权限
     */
    private void requestBlePermissions() {
        // For example, on API 31 with useLocationPermissions() true, the location branch runs and
        // isGpsOk starts false. This matches the GPS check on event 227, which uses the same
        // condition.
        if (sdkVersion >= Build.VERSION_CODES.S&&!VersionUtils.useLocationPermissions()) {
            isGpsOk = true;
            PermissionUtils.request(this, 103,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            isGpsOk = false;
            PermissionUtils.request(this, 103,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }



    /**
     * Returns silently when the helper reports the service stopped, so BluetoothService.instance
     * is not touched then. Otherwise the loading dialog and the connect call run later through the
     * shared handler instead of inline.
     */
    public void connectDevice(String address) {
        if (BluetoothHelper.isServiceStopped()) {
            return;
        }
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("去连接：%s", address);
                showConnecting();
                BluetoothService.instance.connect(address);
            }
        });
    }

    /**
     * The command is dropped without notice when the service is stopped.
     */
    protected void sendCommand(String command) {
        if (BluetoothHelper.isServiceStopped()) {
            return;
        }
        BluetoothService.instance.send(command);
    }

    protected void showConnecting() {
        LogUtil.showLoading(this, R.string.connecting);
    }

    /**
     * Shows the location-permission refusal toast for any request code, after the base handling.
     */
    @Override
    public void onPermissionDenied(int requestCode) {
        super.onPermissionDenied(requestCode);
        LogUtil.toast(R.string.refuse_location_permission);
    }


    /**
     * GPS is re-read only while the flag is false. The scan starts only when all four conditions
     * hold, the service is running and no scan is in progress. onScanStarted runs before resetScan
     * and scanLeDevice(true), and the log below runs whether or not a scan started.
     */
    protected void startSearch() {
        if (!isGpsOk) {
            isGpsOk = TextUtil.isGpsEnabled(this);
        }
        if (isPermissionOk && isServiceOk && isGpsOk &&
                !BluetoothHelper.isServiceStopped() && !BluetoothService.instance.scanning) {
            onScanStarted();
            BluetoothService.instance.resetScan();
            BluetoothService.instance.scanLeDevice(true);
        }
        LogUtil.e("MVP搜索前，isPermissionOk:%s isServiceOk:%s isGpsOk:%s BluetoothService.instance != null:%s",
                isPermissionOk, isServiceOk, isGpsOk, BluetoothService.instance != null);
    }

    /**
     * Uses the same gates as startSearch. A direct connect is tried on API 28 and up, or when the
     * stored direct-connection flag is true, and only if canDirectConnect accepts the address. For
     * example, on API 26 with the flag unset it always scans, even for a connectable address.
     */
    protected void connectOrSearch(String directAddress) {
        if (!isGpsOk) {
            isGpsOk = TextUtil.isGpsEnabled(this);
        }
        LogUtil.e("MVP搜索或连接前，isPermissionOk:%s isServiceOk:%s isGpsOk:%s BluetoothService.instance != null:%s",
                isPermissionOk, isServiceOk, isGpsOk, BluetoothService.instance != null);
        if (isPermissionOk && isServiceOk && isGpsOk && !BluetoothHelper.isServiceStopped() && !BluetoothService.instance.scanning) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || preferences.getBoolean("_DIRECT_CONNECTION_MODE", false)) && BluetoothService.instance.canDirectConnect(directAddress)) {
                connectDevice(directAddress);
            } else {
                onScanStarted();
                BluetoothService.instance.resetScan();
                BluetoothService.instance.scanLeDevice(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK restarts Bluetooth handling; request code 2 re-reads GPS
        // and resumes a pending search.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    restartBle();
                }
                break;
            case 2:
                isGpsOk = TextUtil.isGpsEnabled(this);
                LogUtil.e("----------mvp1------------------gps:%s", isGpsOk);
                if (isSearchRequested) {
                    startSearch();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
                // Marked before the search below, so startSearch sees the service as ready.
                isServiceOk = true;
                LogUtil.e("MVP服务启动，到这里没有...");
                // Mirrors the permission branch, so the GPS check applies whenever location
                // permissions were requested; a disabled GPS opens the settings screen.
                if (sdkVersion < Build.VERSION_CODES.S || VersionUtils.useLocationPermissions()) {
                    isGpsOk = TextUtil.isGpsEnabled(this);
                    LogUtil.e("----------mvp2------------------gps:%s", isGpsOk);
                    if (!isGpsOk) {
                        TextUtil.openGpsSettings(this);
                    }
                }
                // startSearch re-checks every flag, so if GPS is still off here it only logs.
                if (isSearchRequested&&isPermissionOk) {
                    startSearch();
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


    public abstract void onScanStarted();

    public abstract void onScanStopped();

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
        switch (requestCode) {
            // Records the permission first, then starts Bluetooth handling only if
            // checkBluetoothEnabled returns true.
            case 103: {
                isPermissionOk = true;
                if (BluetoothHelper.checkBluetoothEnabled(MVPBaseHandleBLEActivity.this)) {
                    restartBle();
                }
            }
            break;

            default:
                break;
        }
    }
}
