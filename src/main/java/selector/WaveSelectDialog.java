package selector;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Picks where the wave to send comes from; the listener hears the item's position.
 */
public class WaveSelectDialog {

    public interface WaveSelectListener {
        void onWaveSelected(int position);
    }

    private final AlertDialog.Builder builder;

    public WaveSelectDialog(Activity activity, String[] items, WaveSelectListener listener) {
        builder = new AlertDialog.Builder(activity).setItems(items, (d, which) -> listener.onWaveSelected(which));
    }

    public void show() {
        builder.show();
    }
}
