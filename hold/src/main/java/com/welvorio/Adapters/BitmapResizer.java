package com.welvorio.Adapters;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Scales a bitmap off the UI thread, then hands it with its ImageView to whichever listener the
 * constructor was given.
 */
public class BitmapResizer extends AsyncTask<Object, Object, Object> {

    private Bitmap bit;
    private int width;
    private int height;
    private ImageView imageView;
    private BookNavArrayAdapter.CallbackListener bookNavListener;
    private ExerciseDetailsArrayAdapter.CallbackListener listener;

    public BitmapResizer(ExerciseDetailsArrayAdapter.CallbackListener listener, Bitmap bit, int width, int height, ImageView imageView) {
        this.bit = bit;
        this.width = width;
        this.height = height;
        this.imageView = imageView;
        this.listener = listener;
        this.bookNavListener = null;
    }

    public BitmapResizer(BookNavArrayAdapter.CallbackListener listener, Bitmap bit, int width, int height, ImageView imageView) {
        this.bit = bit;
        this.width = width;
        this.height = height;
        this.imageView = imageView;
        this.listener = null;
        this.bookNavListener = listener;
    }

    /**
     * If scaling throws, bit stays the original unscaled bitmap, so the callback still receives an
     * image.
     */
    @Override
    protected Object doInBackground(Object... params) {
        try {
            bit = Bitmap.createScaledBitmap(bit, width, height, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the UI thread. The exercise listener takes precedence; otherwise the book-nav
     * listener is used.
     */
    @Override
    protected void onPostExecute(Object b) {
        if (listener != null) {
            listener.onTaskCompleted(bit, imageView);
        } else {
            bookNavListener.onTaskCompleted(bit, imageView);
        }
    }

}
