/*
 * Lists Bluetooth devices so the user can connect, disconnect and rename them, as an MVP screen
 * driven by a ConnectBlePresenter. One devices list backs both the adapter and the recycler view.
 * It is filled from three places: already connected devices on start, scan results filtered by
 * name, and event-bus connection events that set each entry's status, where 225 shows the row
 * switch checked and 226 unchecked. Tapping the GIF drops unconnected entries and starts a scan,
 * with the GIF animating until the scan stops. Renaming goes through SetContentActivity with
 * request code 3, and the new name is stored per address in UserSession.
 */
package com.belnofen.tais.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.coco.gplove.R;
import com.belnofen.tais.entity.MdlScanNewDevice;
import com.belnofen.tais.service.BluetoothService;
import com.belnofen.tais.ui.common.MVPBaseHandleBLEActivity;
import com.belnofen.tais.view.ImageTextView;
import com.sandy.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.sandy.guoguo.babylib.adapter.recycler.RecyclerViewHolder;
import com.sandy.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.sandy.guoguo.babylib.ui.SetContentActivity;
import com.sandy.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.sandy.guoguo.babylib.widgets.MyRecyclerView;

import ble.BluetoothHelper;

import contract.ConnectBleView;

import q2.EventBusHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.SingleClickListener;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import prefs.UserSession;

import presenter.ConnectBlePresenter;

import r2.LogUtil;

/**
 * 添加设备界面
 */
public class ConnectBleDeviceActivity extends MVPBaseHandleBLEActivity<ConnectBlePresenter> implements ConnectBleView {

    private GifImageView gifView;

    /**
     * Taken from the GifImageView background; started by toggleScan and stopped whenever a scan
     * ends.
     */
    private GifDrawable gifDrawable;

    /**
     * Row positions in the recycler view are indexes into this list, as used by the notifyItem
     * calls and the rename round-trip.
     */
    private List<MdlScanNewDevice> devices = new ArrayList<>();

    private MyRecyclerView<MdlScanNewDevice> recyclerView;
    private MyRecyclerAdapter<MdlScanNewDevice> adapter;

    @Override
    protected int getTitleId() {
        return R.string.add_device;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_ble_device;
    }

    @Override
    protected void initView() {

        showBackButton();
        isScanPage = true;

        gifView = findView(R.id.gifIV);
        // The layout's background must be a GifDrawable or this cast fails; it is stopped here so
        // the animation runs only during a scan.
        gifDrawable = (GifDrawable) gifView.getBackground();
        if (gifDrawable.isPlaying())
            gifDrawable.stop();
        gifView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                toggleScan();
            }
        });

        recyclerView = findView(R.id.recyclerView);
        recyclerView.setDataList(devices);

        LinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // adapter is null until createAdapter runs, so it must come before setAdapter; the adapter
        // binds the same devices list.
        createAdapter();
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh and load-more are off, so a scan starts only from the GIF tap.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    protected ConnectBlePresenter createPresenter() {
        return new ConnectBlePresenter(this);
    }

    /**
     * Stops any scan, then adds the service's connected devices with status 225, the value the row
     * switch shows as checked. Entries already present by MdlScanNewDevice equality are skipped.
     */
    private void loadConnectedDevices() {

        // Nothing is loaded while BluetoothHelper reports the service stopped.
        if (BluetoothHelper.isServiceStopped())
            return;

        BluetoothHelper.stopScan();

        for (BluetoothDevice connectedDevice : BluetoothService.instance.getConnectedDevices()) {
            LogUtil.e("已连接的->:%s", connectedDevice.getAddress());
            MdlScanNewDevice device = new MdlScanNewDevice(connectedDevice, 225);
            if (!devices.contains(device))
                devices.add(device);
        }
        // A full refresh, since any number of rows may have been added in the loop.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void registerEventBus() {
        EventBusHelper.register(this);
    }

    @Override
    public void unregisterEventBus() {
        EventBusHelper.unregister(this);
    }

    //扫描到新设备事件
    @Override
    public void onDeviceFound(MdlScanNewDevice device) {
        LogUtil.e("-------scanDevice:%s", device.toString());
        BluetoothDevice bd = device.device;
        String deviceName = bd.getName();
        String deviceAddress = bd.getAddress();
        // A device is listed only if its name and address are non-empty, its name matches one
        // marker (case-sensitive for holy-1, holy-2 and LVS, case-insensitive for HOLY-IOT and a
        // LOVERUX- prefix), and no equal entry exists. For example "Holy-IoT 5" passes through
        // upper-casing, while "Holy-1" matches none.
        if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(deviceAddress) &&
                (deviceName.contains("holy-1") || deviceName.contains("holy-2")
                        || deviceName.contains("LVS") || deviceName.toUpperCase().contains("HOLY-IOT")
                        || deviceName.toUpperCase().startsWith("LOVERUX-"))
                && !devices.contains(device)) {
            // The first matching device closes the scanning dialog.
            LogUtil.dismissLoading(this);
            devices.add(device);
            recyclerView.notifyItemInserted(devices, devices.size() - 1);
        }
    }

    //开始扫描
    @Override
    public void onScanStarted() {
        LogUtil.showLoading(this, R.string.scanning);
    }

    //结束扫描
    @Override
    public void onScanStopped() {
        LogUtil.dismissLoading(this);
        recyclerView.refreshComplete();

        stopGifIfPlaying();
    }

    //蓝牙关闭回调
    @Override
    public void showBleClosedNotice() {
        // Bluetooth being off empties the whole list, connected entries included, and then runs
        // the same cleanup as a finished scan.
        devices.clear();
        adapter.notifyDataSetChanged();

        onScanStopped();
    }

    private void releaseGif() {

        // gifDrawable is set to null only when it was still playing; a stopped drawable stays
        // referenced.
        if (stopGifIfPlaying())
            gifDrawable = null;

        if (null != gifView)
            gifView = null;
    }

    /**
     * Returns true only when a non-null, playing GIF was stopped.
     */
    private boolean stopGifIfPlaying() {
        if (null != gifDrawable && gifDrawable.isPlaying()) {
            gifDrawable.stop();
            return true;
        }
        return false;
    }

    private void createAdapter() {

        adapter = new MyRecyclerAdapter<MdlScanNewDevice>(this, R.layout._item_activity_connect_ble_device_list, devices) {

            @Override
            public void convert(RecyclerViewHolder holder, MdlScanNewDevice mdl, final int pos) {

                BluetoothDevice bd = mdl.device;
                // The shown name comes from UserSession keyed by the address, with the device's
                // own Bluetooth name also passed in.
                holder.setText(R.id.tvName, UserSession.getDeviceName(bd.getAddress(), bd.getName()));

                ImageTextView imageTextView = holder.getView(R.id.itvSwitcher);
                // The switch state depends on status alone: 225 is checked and any other value
                // unchecked.
                imageTextView.setChecked(mdl.status == 225);
                imageTextView.setOnCheckedListener(new ImageTextView.OnCheckedListener() {
                    @Override
                    public void onChecked(ImageTextView view, boolean isChecked) {

                        String address = bd.getAddress();
                        // Toggling does not change status here; the row updates when the matching
                        // connection event reaches onEventBusMessage. Unchecking disconnects only
                        // while the service runs.
                        if (isChecked) {
                            connectDevice(address);

                        } else {
                            if (!BluetoothHelper.isServiceStopped()) BluetoothService.instance.disconnect(address);
                        }
                    }
                });

                TextView tv = holder.getView(R.id.tvRename);
                tv.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // pos is the position captured at bind time; it travels through the rename
                        // Intent and is used again in onActivityResult.
                        showRenameDialog(pos);
                    }
                });
            }
        };
    }

    private void toggleScan() {

        if (BluetoothHelper.isServiceStopped())
            return;

        // While a scan runs, another tap only shows a toast and does not restart it.
        if (BluetoothService.instance.scanning) {
            recyclerView.refreshComplete();
            LogUtil.toast(R.string.scanning);
            return;
        }

        if (!gifDrawable.isPlaying())
            gifDrawable.start();

        // drop every listed device that is not currently connected before a new scan
        if (devices.size() > 0) {
            // Example: with A connected and B and C not, the map holds B and C by address, and
            // removeAll leaves only A, removing every entry equal to a collected one.
            Map<String, MdlScanNewDevice> map = new HashMap<>();
            for (MdlScanNewDevice mdl : devices) {
                String address = mdl.device.getAddress();
                if (!BluetoothService.instance.isConnected(address)) {
                    map.put(address, mdl);
                }
            }
            devices.removeAll(map.values());
        }

        adapter.notifyDataSetChanged();

        startSearch();
    }

    @Override
    protected void onStart() {

        // Runs on every start, so connected devices reappear when the screen returns; duplicates
        // are skipped by equality.
        loadConnectedDevices();

        super.onStart();
    }

    @Override
    protected void onDestroy() {

        // Stops the scan and runs the scan-ended cleanup, which stops the GIF, before the base
        // class is destroyed; releaseGif then drops the GIF references.
        BluetoothHelper.stopScan();
        onScanStopped();
        super.onDestroy();

        releaseGif();
    }

    private void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    private void showRenameDialog(int pos) {

        // pos must still index the same device in devices, since the row position was captured
        // when the row was bound.
        BluetoothDevice device = devices.get(pos).device;
        // 记住设备后面的蓝牙名称
        String deviceName = UserSession.getDeviceName(device.getAddress(), device.getName());

        Intent intent = new Intent(this, SetContentActivity.class);
        intent.putExtra("_HANDLE_POSITION", pos);
        intent.putExtra("_TITLE", getString(R.string.modify_name));
        intent.putExtra("_LABEL", getString(R.string.name));
        intent.putExtra("_CONTENT", deviceName);

        // Request code 3 is the case onActivityResult handles; _HANDLE_POSITION carries the row
        // position there and back.
        startActivityForResult(intent, 3);
    }

    @Override
    public synchronized void onEventBusMessage(MdlEventBus event) {
        super.onEventBusMessage(event);

        switch (event.eventType) {
            // The event carries a BluetoothDevice; an entry found by MdlScanNewDevice equality
            // gets status 225 and its row refreshed, otherwise a new checked row is appended.
            case 225:
                LogUtil.dismissLoading(this);

                recyclerView.refreshComplete();

                BluetoothDevice device = (BluetoothDevice) event.data;
                MdlScanNewDevice mdlScanNewDevice = new MdlScanNewDevice(device, 225);
                int index = devices.indexOf(mdlScanNewDevice);
                if (index > -1) {
                    devices.get(index).status = 225;
                    recyclerView.notifyItemChanged(index);
                } else {
                    devices.add(mdlScanNewDevice);
                    recyclerView.notifyItemInserted(devices, devices.size() - 1);
                }
                break;

            // Both 226 and 229 set the entry to 226, unchecking its switch, and append the device
            // if it is absent.
            case 226:
            case 229:
                recyclerView.refreshComplete();

                LogUtil.dismissLoading(this);

                BluetoothDevice disconnectedDevice = (BluetoothDevice) event.data;
                MdlScanNewDevice mdlDisconnected = new MdlScanNewDevice(disconnectedDevice, 226);
                int disconnectedIndex = devices.indexOf(mdlDisconnected);
                if (disconnectedIndex > -1) {
                    devices.get(disconnectedIndex).status = 226;
                    recyclerView.notifyItemChanged(disconnectedIndex);
                } else {
                    devices.add(mdlDisconnected);
                    recyclerView.notifyItemInserted(devices, devices.size() - 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or data-less results leave every name unchanged.
        if (resultCode != RESULT_OK)
            return;

        if (data == null)
            return;

        switch (requestCode) {

            case 3:

                int pos = data.getIntExtra("_HANDLE_POSITION", -1);
                String newDeviceName = data.getStringExtra("_CONTENT");

                String address = devices.get(pos).device.getAddress();

                // The name is stored per address; the notifyItemChanged below rebinds the row,
                // which reads the name through UserSession.getDeviceName.
                UserSession.saveDeviceName(address, newDeviceName);

                recyclerView.notifyItemChanged(pos);
                break;

        }

    }
}
