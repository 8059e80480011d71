// Stand-in for android-gif-drawable's GifDrawable (its native library does not load on the JVM): a plain colour that
// only keeps whether it plays; it plays from the start, as the library's does.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;

public class GifDrawable extends ColorDrawable implements Animatable {

    private boolean playing = true;

    public GifDrawable(Resources res, int id) {
        super(Color.GRAY);
    }

    @Override
    public void start() {
        playing = true;
    }

    @Override
    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isRunning() {
        return playing;
    }
}
