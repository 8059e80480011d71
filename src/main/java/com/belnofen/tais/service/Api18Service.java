package com.belnofen.tais.service;

import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.coco.gplove.R;

/**
 * The Bluetooth service as the screens start it (API 18 and up): a foreground service while toys are in use.
 */
public class Api18Service extends BluetoothService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder("ble",
                NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.app_name)).build());
        startForeground(1, new NotificationCompat.Builder(this, "ble").setContentTitle(getString(R.string.app_name))
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth).build());
        return super.onStartCommand(intent, flags, startId);
    }
}
