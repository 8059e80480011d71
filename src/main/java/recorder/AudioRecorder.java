/*
 * All recording work runs on one single-thread scheduled executor. start opens the file and the
 * microphone there and schedules read every 100 ms. stop queues the release and then shuts the
 * executor down. Each read writes the batch to the file as little-endian bytes, and derives both
 * the per-part levels and the overall peak from that same batch.
 */
package recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import r2.LogUtil;

/**
 * Records the microphone as 16-bit mono PCM to a file on its own thread; every 100 ms it reports the loudest sample
 * (0..256) and appends levels (0..1) to the given list. Listeners are called on that thread.
 */
public class AudioRecorder {

    public interface RecordListener {
        void onRecordFailed();
    }

    public interface AmplitudeListener {
        void onAmplitude(int amplitude);
    }

    private static final int RATE = 8000;

    private final String path;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * RATE / 5 is 1600 samples, a fifth of a second at 8000 Hz. That is twice the 800 samples that
     * 100 ms produces, so one read can take in what has piled up.
     */
    private final short[] buffer = new short[RATE / 5];
    private RecordListener recordListener;
    private volatile AmplitudeListener amplitudeListener;
    private volatile List<Float> audioList;
    private volatile int levelsPerRead = 1;
    private AudioRecord record;
    private FileOutputStream out;

    public AudioRecorder(String path) {
        this.path = path;
    }

    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    public void setAmplitudeListener(AmplitudeListener listener) {
        amplitudeListener = listener;
    }

    /**
     * Each read's sound is split into n parts and the level of each part is appended to the list.
     */
    public void setAudioList(List<Float> list, int n) {
        // levelsPerRead is written first. A read that sees the new list through the volatile field
        // therefore also sees the new n.
        levelsPerRead = n;
        audioList = list;
    }

    public void start() {
        executor.execute(() -> {
            try {
                out = new FileOutputStream(path);
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, buffer.length * 4);
                record.startRecording();
                // Reads begin only after recording has started. Because they share one thread,
                // reads never overlap each other or stop's release.
                executor.scheduleAtFixedRate(this::read, 100, 100, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                fail(e);
            }
        });
    }

    private void read() {
        try {
            // A non-blocking read returns whatever is available, possibly 0, and a negative value
            // is an error code. With n = 0 nothing is written, and every part level is 0.
            int n = record.read(buffer, 0, buffer.length, AudioRecord.READ_NON_BLOCKING);
            if (n < 0) {
                throw new IOException("read " + n);
            }
            byte[] bytes = new byte[n * 2];
            int peak = 0;
            for (int i = 0; i < n; i++) {
                // The low byte comes first, so the file is little-endian PCM: the sample 0x1234
                // becomes the bytes 0x34, 0x12.
                bytes[2 * i] = (byte) buffer[i];
                bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
            }
            out.write(bytes);
            List<Float> list = audioList;
            for (int p = 0; p < levelsPerRead; p++) {
                int part = 0;
                // Part p covers samples from p*n/levelsPerRead up to, but not including,
                // (p+1)*n/levelsPerRead. For n = 800 and 4 parts that gives 0-199, 200-399 and so
                // on, and integer division spreads any remainder.
                for (int i = p * n / levelsPerRead; i < (p + 1) * n / levelsPerRead; i++) {
                    // buffer[i] is widened to int first, so the sample -32768 gives 32768 and its
                    // level reaches 1.0.
                    part = Math.max(part, Math.abs(buffer[i]));
                }
                peak = Math.max(peak, part);
                if (list != null) {
                    list.add(part / 32768f);
                }
            }
            AmplitudeListener listener = amplitudeListener;
            if (listener != null) {
                // peak / 128 maps 0..32768 to 0..256; for example, a peak of 16384 reports 128.
                listener.onAmplitude(peak / 128);
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        LogUtil.e("record failed: %s", e);
        // Runs on the executor thread. The listener must be set before start, because it is
        // dereferenced here.
        recordListener.onRecordFailed();
    }

    /**
     * Stops recording and releases the microphone; later calls do nothing.
     */
    public void stop() {
        // Makes any later stop a no-op, since a shut-down executor would reject the task passed to
        // execute.
        if (executor.isShutdown()) {
            return;
        }
        // Queued behind any read already waiting, so the microphone and file are not released in
        // the middle of a read.
        executor.execute(() -> {
            try {
                if (record != null) {
                    record.release();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                LogUtil.e("record stop: %s", e);
            }
        });
        executor.shutdown();
    }
}
