/*
 * Turns a GIF into a frame animation by sampling the decoded Movie every FRAME_MS into full-size
 * ARGB bitmaps. A stream that does not decode to a sized Movie throws IOException.
 */
package belrato.com.tp.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * A GIF as frame animation: the GIF is sampled every FRAME_MS into bitmaps, one frame each.
 */
public class GifAnimationDrawable extends AnimationDrawable {
    private static final int FRAME_MS = 100;

    public GifAnimationDrawable(InputStream in) throws IOException {
        Movie movie = Movie.decodeStream(in);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            throw new IOException("not a GIF");
        }
        // A short or zero duration still yields one frame, at t=0; 250 ms gives frames at 0, 100
        // and 200.
        int duration = Math.max(movie.duration(), FRAME_MS);
        for (int t = 0; t < duration; t += FRAME_MS) {
            Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            movie.setTime(t);
            movie.draw(new Canvas(frame), 0, 0);
            addFrame(new BitmapDrawable(null, frame), FRAME_MS);
        }
    }
}
