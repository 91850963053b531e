/*
 * A view that decodes a GIF from a raw resource into a Movie and draws it looping. It scales by
 * the constructor's factor, shrinking further when the view is narrower. Each draw picks the frame
 * from elapsed uptime and schedules the next draw 100 ms later.
 */
package belrato.com.tp.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF from a raw resource, drawn at the given scale and looping.
 */
public class GIFView extends View {
    private final float scale;
    private Movie movie;
    private long movieStart;

    public GIFView(Context context, float scale) {
        super(context);
        this.scale = scale;
        // Movie is drawn on a software layer; a hardware canvas does not support drawing it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGIFResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        movie = Movie.decodeStream(in);
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null || movie.width() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int w = (int) (movie.width() * scale) + getPaddingLeft() + getPaddingRight();
        int h = (int) (movie.height() * scale) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A movieStart of 0 marks a fresh resource, so the first draw anchors the clock;
        // setGIFResource resets it.
        if (movieStart == 0) {
            movieStart = now;
        }
        // A GIF that reports no duration falls back to 1000 ms, so the modulo never divides by
        // zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        // Example: scale 2, a movie 100 px wide and 150 px of content width give min(2, 1.5) =
        // 1.5.
        float drawScale = movie.width() > 0
                ? Math.min(scale, (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) movie.width()) : scale;
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.scale(drawScale, drawScale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateDelayed(100);
    }
}
