/*
 * Scales a bitmap to a given width and height on a background thread, then passes the result and
 * its target ImageView to one of two adapter callbacks. The scaled bitmap goes from doInBackground
 * to onPostExecute through the bit field, not through the task's return value.
 */
package com.welvorio.Adapters;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class BitmapResizer extends AsyncTask<Object, Object, Object> {

    /**
     * Holds the source bitmap until doInBackground replaces it with the scaled bitmap or a copy,
     * which onPostExecute then delivers.
     */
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
     * If scaling throws or keeps the size, the callback receives a copy of the original bitmap:
     * the original is the image loader's cached one, and the adapters recycle what they replace.
     */
    @Override
    protected Object doInBackground(Object... params) {
        Bitmap source = bit;
        try {
            // With filter set to false, pixels are sampled without bilinear smoothing, so enlarged
            // images look blocky rather than blurred.
            bit = Bitmap.createScaledBitmap(bit, width, height, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bit == source) {
            bit = source.copy(Bitmap.Config.ARGB_8888, false);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object b) {
        // Each constructor sets exactly one listener and nulls the other, so this reaches the
        // adapter that started the task. A cancelled task never gets here, because AsyncTask calls
        // onCancelled instead.
        if (listener != null) {
            listener.onTaskCompleted(bit, imageView);
        } else {
            bookNavListener.onTaskCompleted(bit, imageView);
        }
    }

}
