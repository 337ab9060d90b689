package com.fendavel.legendshoppingapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image in the background and sets it on the given ImageView with setImageBitmap.
 * An empty or null url, a null view or a failed download leaves the view as it is.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    private ImageView imageView;

    public DownloadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null || urls[0].trim().equals("")) {
            return null;
        }
        String imageUrl = urls[0].trim();

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoInput(true);
            connection.connect();

            // Anything but 200 (a missing image, a server error) counts as a failed load.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("DownloadImageTask", "HTTP " + connection.getResponseCode() + " for " + imageUrl);
                return null;
            }

            inputStream = connection.getInputStream();
            // Null when the body is not an image.
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            // Bad url, no network, timeout: leave the view as it is.
            Log.e("DownloadImageTask", "Could not load " + imageUrl + ": " + e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.e("DownloadImageTask", "Image too large: " + imageUrl);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // Nothing to do
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
