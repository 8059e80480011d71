/*
 * An alert offering accept and reject, with each button calling one listener method.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.coco.gplove.R;

/**
 * The friend asks for a remote session: accept or reject.
 */
public class RemoteRequestDialog extends AlertDialog {

    public interface RequestListener {
        void onAccept();

        void onReject();
    }

    public RemoteRequestDialog(Activity activity, RequestListener listener) {
        super(activity);
        setMessage(activity.getString(R.string.receive_opposite_remote_control));
        // Back and outside touches are ignored, so the dialog can only be closed by a button, and
        // one callback is always heard.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.accept), (d, w) -> listener.onAccept());
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.reject), (d, w) -> listener.onReject());
    }
}
