/*
 * A ConfirmDialog fixed to the end-remote-session message. OK calls the listener's onConfirm, and
 * Cancel just closes the dialog.
 */
package dialog;

import android.app.Activity;

import com.coco.gplove.R;

import j1.ConfirmDialog;

/**
 * Asks before ending the remote session.
 */
public class EndRemoteDialog extends ConfirmDialog {

    public interface EndRemoteListener extends ConfirmListener {
    }

    public EndRemoteDialog(Activity activity, EndRemoteListener listener) {
        super(activity, R.string.end_remote_session, listener);
    }
}
