/*
 * If any permission is missing, the whole list is requested; otherwise the activity's
 * onPermissionGranted is called directly with the same request code.
 */
package u2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sandy.guoguo.babylib.ui.BaseActivity;

/**
 * Asks for permissions; the screen hears onPermissionGranted or onPermissionDenied, at once when all are held.
 */
public class PermissionUtils {

    /**
     * The activity must be a BaseActivity, or the all-granted path fails with a
     * ClassCastException.
     */
    public static void request(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Permissions already held are requested again as well, and the answer arrives
                // through the activity's permission-result callback.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        ((BaseActivity) activity).onPermissionGranted(requestCode);
    }
}
