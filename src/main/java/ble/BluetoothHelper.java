/*
 * Static helpers that drive one BluetoothService through its static instance field, where null
 * means the service is stopped. The command methods check that field, then write a text frame
 * shaped Name:value; as UTF-8 bytes and return the service's write result. The adapter lookups
 * check the API level and BLE support first. clearBusy and ensureServiceRunning reset the service
 * busy flag and the pending messages on the shared handler.
 */
package ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.coco.gplove.R;
import com.belnofen.tais.service.BluetoothService;
import com.belnofen.tais.ui.ConnectBleDeviceActivity;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import util.HandlerHolder;
import r2.LogUtil;

public class BluetoothHelper {

    public static boolean isServiceStopped() {
        return BluetoothService.instance == null;
    }

    /**
     * Returns true only when the service exists and has a connected device. With no device it
     * opens ConnectBleDeviceActivity and returns false. Busy state is cleared before the device
     * check, so it is reset even on that false path.
     */
    public static boolean ensureServiceRunning(Context context) {
        if (isServiceStopped()) {
            return false;
        }
        clearBusy();

        if (BluetoothService.instance.getConnectedDevices().isEmpty()) {
            Intent intent = new Intent(context, ConnectBleDeviceActivity.class);
            context.startActivity(intent);
            return false;
        }

        return true;
    }

    /**
     * 判断蓝牙是否打开
     */
    public static boolean checkBluetoothEnabled(Object source) {
        BluetoothAdapter adapter = null;
        boolean isFragment = source instanceof Fragment;
        if (isFragment) {
            adapter = getBluetoothAdapter(((Fragment) source).getContext());
        } else {
            adapter = getBluetoothAdapter((Activity) source);
        }
        if (adapter == null) {
            LogUtil.toast(R.string.can_not_support);
            return false;
        } else if (!adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (isFragment) {
                ((Fragment) source).startActivityForResult(intent, 1);
            } else {
                ((Activity) source).startActivityForResult(intent, 1);
            }
            return false;
        }
        return true;
    }

    /**
     * 获取蓝牙适配器
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        // BluetoothManager exists only from API 18, so older devices get the unsupported toast and
        // null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LogUtil.toast(R.string.can_not_support);
            return null;
        }
        BluetoothAdapter adapter = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            adapter = findAdapter(context);
        }
        return adapter;
    }

    /**
     * 获取蓝牙适配器
     */
    private static BluetoothAdapter findAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A device without the BLE feature also gets the toast and null, so callers see null in
        // either unsupported case.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            LogUtil.toast(R.string.can_not_support);
            return null;
        }
        return manager.getAdapter();
    }

    /**
     * Resets the service busy flag and removes pending messages with this what code from the
     * shared handler. Does nothing when the service is stopped.
     */
    public static void clearBusy() {
        if (!isServiceStopped()) {
            BluetoothService service = BluetoothService.instance;
            if (service.busy) {
                service.setBusy(false);
            }
            HandlerHolder.getHandler().removeMessages(352392449);
        }
    }

    public static void stopScan() {
        if (!isServiceStopped()) {
            BluetoothService.instance.scanLeDevice(false);
        }
    }

    public static UUID uuidFromString(String uuid) {
        return UUID.fromString(uuid);
    }

    /**
     * 将16位的短UUID补全为完整的UUID
     */
    public static UUID uuidFromShortString(String shortUuid) {
        // Needs exactly four characters from the class. For example "180d" becomes
        // 0000180d-0000-1000-8000-00805f9b34fb, while "12345" throws IllegalArgumentException.
        if (!shortUuid.matches("[0-9|a-f|A-F]{4}")) {
            throw new IllegalArgumentException("骚年，你这参数不合法，这里只能传入16位的UUID");
        }
        // 基本格式为0000xxxx-0000-1000-8000-00805f9b34fb
        return UUID.fromString(String.format(Locale.getDefault(), "0000%s-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /**
     * Synchronized so concurrent callers cannot both stop the same instance. Nulling instance
     * right after stopSelf makes isServiceStopped true at once.
     */
    public synchronized static void stopService() {
        if (isServiceStopped()) {
            return;
        }
        BluetoothService.instance.stopSelf();
        BluetoothService.instance = null;
    }

    /**
     * 发送预设模式设置
     */
    public static boolean sendPreset(int num) {
        if (isServiceStopped()) {
            LogUtil.e("蓝牙服务已关闭");
            return false;
        }
        try {
            // For num 3 the bytes of Preset:3; are written. False comes from a stopped service, a
            // failed write or the caught encoding exception.
            return BluetoothService.instance.write(("Preset:" + num + ";").getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 蓝牙振动
     */
    public static boolean vibrateDefault() {
        if (isServiceStopped()) {
            LogUtil.e("蓝牙服务已关闭");
            return false;
        }
        return sendVibrate("0");
    }

    /**
     * sendVibrate does the service check; strength 50 writes Vibrate:50;.
     */
    public static boolean vibrate(int strength) {
        return sendVibrate(String.valueOf(strength));
    }

    /**
     * 发送振动指令
     */
    public static boolean sendVibrate(String strength) {
        if (isServiceStopped()) {
            LogUtil.e("蓝牙服务已关闭");
            return false;
        }
        try {
            return BluetoothService.instance.write(("Vibrate:" + strength + ";").getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the voice level as "Voice:N;"; 0 stops the toy's voice mode.
     */
    public static boolean sendVoiceLevel(int level) {
        if (isServiceStopped()) {
            LogUtil.e("蓝牙服务已关闭");
            return false;
        }
        // StandardCharsets.UTF_8 needs no catch, unlike the string-named charset used above.
        return BluetoothService.instance.write(("Voice:" + level + ";").getBytes(StandardCharsets.UTF_8));
    }

    public static boolean stopVoice() {
        return sendVoiceLevel(0);
    }
}
