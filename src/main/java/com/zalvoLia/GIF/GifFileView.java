package com.zalvoLia.GIF;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

/**
 * Plays a GIF file into an ImageView: setGif loads it, setImage gives the view, play starts it and
 * each Trick (one per engine update) draws the frame due at that time.
 */
public class GifFileView {
    private Movie movie = null;
    private Bitmap frame = null;
    private ImageView image = null;
    private long start = 0;
    private boolean playing = false;

    /**
     * false when the file is missing or not a GIF.
     */
    public boolean setGif(String file) {
        movie = Movie.decodeFile(file);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            Log.v("GIF", "cannot decode " + file);
            movie = null;
            return false;
        }
        frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        return true;
    }

    public void setImage(ImageView v) {
        image = v;
    }

    public void play() {
        start = SystemClock.uptimeMillis();
        playing = true;
        Trick();
    }

    public void Trick() {
        if (!playing || movie == null || image == null) {
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
        frame.eraseColor(0);
        movie.draw(new Canvas(frame), 0, 0);
        image.setImageBitmap(frame);
        image.invalidate();
    }
}
