package com.fendavel.legendshoppingapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image in the background and sets it on the given ImageView with setImageBitmap.
 * An empty url or a failed download leaves the view as it is.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;

    public DownloadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try (InputStream inputStream = new URL(urls[0]).openStream()) {
            // Null when the body is not an image.
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            Log.e("DownloadImageTask", "Could not load " + urls[0] + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
