/*
 * Drives the voice screen with a fake microphone: Robolectric's AudioRecord source fills every
 * read with the current value of sound, and tests change that value to change the measured level.
 * The first test connects a simulated UART device and records each command written to it. It
 * checks the shown decibels, the Voice commands, and that the play-pause switch sends Voice:0 and
 * fixes the display. Other tests cover dragging the sensitivity label and what happens when
 * recording cannot start. tearDown destroys the screen, so every test must call open.
 */
package com.belnofen.tais.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belnofen.tais.Backend;
import com.belnofen.tais.service.Api18Service;
import com.belnofen.tais.service.BluetoothService;
import com.coco.gplove.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ble.BleUuids;
import ble.BluetoothHelper;

@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {

    /**
     * Volatile, so that a value set by the test is seen by the thread reading audio.
     */
    private volatile short sound = 9000;
    private ActivityController<VoiceActivity> screen;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                // Every sample equals sound, so the level stays constant until the test changes
                // it.
                Arrays.fill(audio, offset, offset + size, sound);
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        screen.destroy();
        BluetoothHelper.stopService();
    }

    private VoiceActivity open() {
        screen = Robolectric.buildActivity(VoiceActivity.class).setup();
        return screen.get();
    }

    @Test
    public void soundDrivesTheToyUntilTheSwitchStopsIt() {
        Robolectric.buildService(Api18Service.class).create();
        BluetoothDevice toy = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:01");
        BluetoothService.instance.connect(toy.getAddress());
        BluetoothGatt gatt = ConnectBleDeviceActivityTest.connectToy(toy, BleUuids.uartServiceUuid.getUuid());
        List<String> writes = new ArrayList<>();
        // The recorded list keeps the writes in the order the device received them.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                writes.add(new String(c.getValue()));
            }
        });
        VoiceActivity activity = open();
        TextView db = activity.findViewById(R.id.tvDB);
        // 9000 / 128 / 4.5 = 15 dB; level 0.27: 5 + round(50 / 20) + 5 = 13
        Backend.until(() -> db.getText().toString().equals("15\ndB") && writes.contains("Voice:13;"));
        // 16000 / 128 / 4.5 is about 27.8, shown as 27, in the same way that 15.6 shows as 15.
        sound = 16000;
        Backend.until(() -> db.getText().toString().equals("27\ndB") && writes.contains("Voice:17;"));
        // After 300 ms more, the list still holds only two commands, so a steady level is not sent
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("Voice:13;", "Voice:17;"), writes);

        // The switch stops measuring, so the louder sound afterwards must not change the display,
        // which shows -100 dB while Voice:0 goes out.
        activity.findViewById(R.id.itvPlayPause).performClick();
        sound = 30000;
        Backend.until(() -> writes.size() > 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("-100\ndB", db.getText().toString());
        assertEquals(Arrays.asList("Voice:13;", "Voice:17;", "Voice:0;"), writes);
    }

    @Test
    public void draggingTheLabelUpClampsTheThresholdAt100() {
        TextView label = open().findViewById(R.id.tvSensitive);
        // Dragging up 500 px shows 52% on the first move; each further move raises the value even
        // at the same y, until it is held at 100%.
        label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
        label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        assertEquals("52%", label.getText().toString());
        for (int i = 0; i < 30; i++) {
            label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        }
        assertEquals("100%", label.getText().toString());
    }

    @Test
    public void aRecorderFailureToastsAndStopsTheAnimation() {
        // The app root path is pointed at a missing directory, so the recorder fails to start.
        MyApp.instance.rootPath = "/no/such/dir";
        VoiceActivity activity = open();
        Backend.until(() -> activity.getString(R.string.get_record_permission_failure).equals(ShadowToast.getTextOfLatestToast()));
        View sine = activity.findViewById(R.id.doubleSinView);
        // Clearing first means any redraw during the next 200 ms would show the animation still
        // running.
        shadowOf(sine).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(shadowOf(sine).wasInvalidated());
    }
}
