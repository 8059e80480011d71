/*
 * Records from the microphone once RECORD_AUDIO is granted, shows the amplitude as a dB figure,
 * and feeds audio to a waveform view. The play/pause switch sets paused; while paused is true the
 * waveform draws, amplitude updates show, and gear changes from the waveform view become a level
 * sent to the hardware over Bluetooth. Turning the switch on stops drawing and the dB display and
 * stops voice on the hardware. A vertical drag on the sensitivity label changes threshold, which
 * is added into that level.
 */
package com.belnofen.tais.ui;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.coco.gplove.R;
import com.belnofen.tais.view.DoubleSinView;
import com.belnofen.tais.view.ImageTextView;
import com.belnofen.tais.view.ShowWaveFormView;
import com.sandy.guoguo.babylib.ui.BaseActivity;

import ble.BluetoothHelper;

import u2.PermissionUtils;

import recorder.AudioRecorder;

import r2.LogUtil;
import r2.TextUtil;

public class VoiceActivity extends BaseActivity implements
        ShowWaveFormView.OnGearChangedListener, AudioRecorder.RecordListener, ImageTextView.OnCheckedListener {

    private ImageTextView playPauseButton;
    private TextView dbText;
    private ShowWaveFormView waveView;
    private DoubleSinView sinView;
    private AudioRecorder recorder;

    /**
     * True while the switch is off; starts true.
     */
    private boolean paused = true;
    /**
     * Sensitivity percentage, kept within 0 to 100 by onSensitiveTouch; starts at 50.
     */
    private double threshold = 50;
    private int lastLevel;

    /**
     * Y at ACTION_DOWN; every later move is measured from this point.
     */
    private float touchStartY = 0f;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice;
    }

    @Override
    protected int getTitleId() {
        return R.string.sy;
    }

    @Override
    protected void initView() {

        showBackButton();

        playPauseButton = findView(R.id.itvPlayPause);
        playPauseButton.setOnCheckedListener(this);

        dbText = findView(R.id.tvDB);
        findView(R.id.tvSensitive).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onSensitiveTouch(v, event);
            }
        });

        waveView = findView(R.id.showView);
        waveView.setOnlyNeedData(true);
        waveView.setOnGearChangedListener(this);
        sinView = findView(R.id.doubleSinView);

        // Recording starts only from onPermissionGranted with request code 104.
        requestRecordPermission();
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        super.onPermissionDenied(requestCode);
    }

    @Override
    public void onRecordFailed() {
        // The recorder callback can arrive off the main thread, so the UI work is posted to it.
        runOnUiThread(() -> onRecordPermissionDenied());
    }

    private void onRecordPermissionDenied() {
        LogUtil.toast(R.string.get_record_permission_failure);

        sinView.stopAnim();

        if (null != recorder)
            recorder.stop();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);

        LogUtil.e("权限成功:%s", requestCode);

        // Only 104, the code used in requestRecordPermission, starts the recorder.
        if (requestCode == 104)
            startRecording();
    }

    private void requestRecordPermission() {
        PermissionUtils.request(this, 104, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Applies only while paused is true, i.e. while the switch is off. With py 0.5 and threshold
     * 50: (int)(0.5*20)=10, +round(2.5)=3, +5 gives 18, and the sine view gets 90. A scaled value
     * of 0 skips the offsets. Hardware is told only when the level differs from the last one sent,
     * and lastLevel starts at 0.
     */
    @Override
    public boolean onGearChanged(float py) {

        if (!paused)
            return true;

        int level = (int) ((1 - py) * 20F);

        if (level != 0) {
            level += Math.round(threshold / 20F);
            level += 5;
        }
        // The sine view is updated on every call, even when the level has not changed.
        sinView.setSensitive(level * 5);
        if (level != lastLevel) {

            LogUtil.e("-----------------------------------py:%.1f  level:%d", py, level);

            lastLevel = level;

            //  通知硬件
            BluetoothHelper.sendVoiceLevel(level);
        }

        return true;
    }

    private AudioRecorder.AmplitudeListener amplitudeListener = new AudioRecorder.AmplitudeListener() {
        @Override
        public void onAmplitude(final int amplitude) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Amplitude divided by 4.5 and capped at 56: 180 gives 40, and 300 gives 66,
                    // shown as 56.
                    int db = Math.min((int) (amplitude * 1F / 4.5), 56);

                    dbText.setText(db + "\ndB");
                }
            });
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        sinView.startAnim();
        waveView.startDraw();
    }

    private void startRecording() {
        // The file path uses MyApp.instance, which is set only by the main-process setup in MyApp.
        recorder = new AudioRecorder(MyApp.instance.rootPath + "/tmp.mp3");
        recorder.setRecordListener(this);
        recorder.setAmplitudeListener(amplitudeListener);
        recorder.start();

        // Links the waveform view's audio list to the recorder once it has started.
        recorder.setAudioList(waveView.getProvidedAudioList(), 1);
    }

    @Override
    public void onChecked(ImageTextView view, boolean isOn) {

        LogUtil.e("PlayLocalWaveFragment--onChecked:%s", isOn);
        // Switch on means not paused.
        paused = !isOn;

        switch (view.getId()) {

            case R.id.itvPlayPause:
                waveView.setDrawing(paused);
                if (paused) {
                    waveView.startDraw();
                    if (null != recorder)
                        recorder.setAmplitudeListener(amplitudeListener);
                } else {
                    waveView.stopDraw();
                    if (null != recorder)
                        recorder.setAmplitudeListener(null);
                    // With the switch on, amplitude updates stop and the text is fixed at -100 dB.
                    dbText.setText("-100\ndB");
                    // 停掉音频
                    BluetoothHelper.stopVoice();
                }
                break;
        }
    }

    private boolean onSensitiveTouch(View v, MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();

                LogUtil.e("===========================y按下：%.1f", touchStartY);
                break;

            case MotionEvent.ACTION_MOVE:

                float updatedY = event.getY();
                float offsetY = updatedY - touchStartY;

                // Moves of 5 pixels or less return false, leaving the event unconsumed.
                if (Math.abs(offsetY) > 5) {

                    // Upward drags raise threshold: a 45 px upward move gives -45, negated to 45
                    // and divided by 225, adding 0.2. The offset is taken from the down point, not
                    // the previous move, so each MOVE event adds the whole distance again.
                    offsetY = -offsetY;
                    offsetY = offsetY / 225f;

                    threshold += offsetY;
                    threshold = Math.max(0, threshold);
                    // Clamped to 0 to 100, and shown as a whole percentage, so 50.7 shows "50%".
                    threshold = Math.min(100, threshold);

                    ((TextView) v).setText(TextUtil.format("%d%%", (int) threshold));
                } else {
                    return false;
                }
        }

        // Returning true for ACTION_DOWN is what lets this view receive the MOVE events that
        // follow.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drawing stops when leaving the screen; onStart starts it again.
        waveView.stopDraw();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != recorder) {
            // The recorder is stopped and its reference dropped when the screen is destroyed.
            recorder.stop();
            recorder = null;
        }
    }

    private void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }
}
