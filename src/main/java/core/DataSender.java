package core;

import com.belnofen.tais.view.HandPaintView;

import ble.BluetoothHelper;
import util.HandlerHolder;

/**
 * Plays a wave on the own toys: its levels (0..20, comma-separated, one per STEP ms, as they were drawn) in order,
 * then stops them.
 */
public class DataSender {

    public static final long STEP = HandPaintView.TICK;

    private String[] levels = {};

    private int next;

    private final Runnable play = new Runnable() {
        @Override
        public void run() {
            if (next < levels.length) {
                BluetoothHelper.vibrate(Integer.parseInt(levels[next++].trim()));
                HandlerHolder.getHandler().postDelayed(this, STEP);
            } else {
                stop();
            }
        }
    };

    public void send(String waveData) {
        HandlerHolder.getHandler().removeCallbacks(play);
        levels = waveData.split(",");
        next = 0;
        play.run();
    }

    public void stop() {
        HandlerHolder.getHandler().removeCallbacks(play);
        BluetoothHelper.vibrateDefault();
    }
}
