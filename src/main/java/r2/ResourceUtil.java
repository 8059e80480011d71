package r2;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.BaseApp;

/**
 * Reads resources through the application context.
 */
public class ResourceUtil {

    public static int getDimension(int dimenId) {
        return (int) BaseApp.getContext().getResources().getDimension(dimenId);
    }

    public static int getColor(int colorId) {
        return ContextCompat.getColor(BaseApp.getContext(), colorId);
    }

    /**
     * Sets the compound drawables by resource id, 0 for none.
     */
    public static void setDrawables(TextView view, int left, int top, int right, int bottom) {
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
