package dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.coco.gplove.R;

/**
 * Asks before ending the remote session.
 */
public class EndRemoteDialog extends AlertDialog {

    public interface EndRemoteListener {
        void onConfirm();
    }

    public EndRemoteDialog(Activity activity, EndRemoteListener listener) {
        super(activity);
        setMessage(activity.getString(R.string.end_remote_session));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (d, w) -> listener.onConfirm());
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (d, w) -> {
        });
    }
}
