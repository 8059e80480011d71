// Stand-in for android-gif-drawable's GifImageView (its native library does not load on the JVM): a .gif background becomes a GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", 0);
        if (id != 0 && getResources().getString(id).endsWith(".gif")) {
            setBackground(new GifDrawable(getResources(), id));
        }
    }
}
