package dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.coco.gplove.R;

/**
 * Waits for the friend's answer to a remote-control request; cancel withdraws it.
 */
public class RemoteWaitDialog extends AlertDialog {

    public interface WaitListener {
        void onCancel();
    }

    public RemoteWaitDialog(Activity activity, WaitListener listener) {
        super(activity);
        setMessage(activity.getString(R.string.wait_opposite_accept_remote_control));
        setCancelable(false);
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (d, w) -> listener.onCancel());
    }
}
