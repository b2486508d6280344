/*
 * Decodes a GIF with android.graphics.Movie and redraws it on every animation frame.
 * setMovieResource loads the GIF and resets the clock. onMeasure sizes the view to the movie, and
 * onDraw picks the frame from the time elapsed since the first draw.
 */
package com.tds.tapsupport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/** Plays a GIF resource in a loop, centred in the view. */
public class TTMGifView extends View {

    private Movie movie;
    private long movieStart;

    public TTMGifView(Context context) {
        super(context);
        init();
    }

    public TTMGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Movie draws on a software canvas only
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        // Zero means not started; the next onDraw takes its own time as the start, so playback
        // begins at the first frame.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize keeps the movie's own size unless the parent's measure spec limits it.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) return;
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) movieStart = now;
        int duration = movie.duration();
        // The modulo loops playback: 2500 ms into a 1000 ms GIF shows the frame at 500 ms. A zero
        // duration stays at time 0 and avoids dividing by zero.
        movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
        movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
        // Another frame is asked for only while the view is visible.
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
