package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through per half second, so a double tap does not act twice.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long INTERVAL = 500;

    private long lastClick = -INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= INTERVAL) {
            lastClick = now;
            onSingleClick(v);
        }
    }
}
