/*
 * Receives errors, and progress out of all for item index of total.
 */
package callback;

import android.net.Uri;

import androidx.annotation.NonNull;

public interface ProgressListener {

    void onError(@NonNull Throwable t);

    void onProgress(@NonNull Uri uri, int progress, int all, int index, int total);

}
