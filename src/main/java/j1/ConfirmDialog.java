/*
 * A two-button alert whose message comes from a subclass or defaults to the delete-friend text. OK
 * calls onConfirm, and Cancel does nothing beyond the dialog's own dismiss.
 */
package j1;

import android.app.AlertDialog;
import android.content.Context;

import com.coco.gplove.R;

/**
 * Asks to confirm, by default deleting a friend; OK calls the listener.
 */
public class ConfirmDialog extends AlertDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    public ConfirmDialog(Context context, ConfirmListener listener) {
        this(context, R.string.confirm_delete_friend, listener);
    }

    /**
     * Subclasses such as EndRemoteDialog pass their own message resource here.
     */
    protected ConfirmDialog(Context context, int messageId, ConfirmListener listener) {
        super(context);
        setMessage(context.getString(messageId));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, which) -> listener.onConfirm());
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, which) -> { });
    }
}
