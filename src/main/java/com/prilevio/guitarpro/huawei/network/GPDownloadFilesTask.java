/*
 * Downloads one file over HTTP on a background thread and hands the result to a listener.
 * doInBackground takes the first URI, reads a 200 response fully into memory and wraps it with the
 * URI's last path segment. Any other status, a missing stream or an IOException gives null.
 * onPostExecute forwards that value, null included, to the listener given to the constructor.
 */
package com.prilevio.guitarpro.huawei.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GPDownloadFilesTask extends AsyncTask<Uri, Void, GPDownloadFileInfo> {

    private final OnDownloadFilesTaskListener listener;

    @Override
    protected GPDownloadFileInfo doInBackground(Uri... uris) {
        // Only the first URI is fetched; extra ones are ignored, and an empty argument list gives
        // null.
        if (uris.length > 0) {
            Uri uri = uris[0];

            /**
             * Make a HTTP request
             */
            HttpURLConnection connection = null;

            try {
                URL url = new URL(uri.toString());

                connection = (HttpURLConnection) url.openConnection();

                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setUseCaches(false);

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStream inputStream = connection.getInputStream();
                    if (inputStream != null) {

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int read;
                        // Copies in 1024-byte chunks until end of stream, so the whole body is
                        // kept in memory.
                        while ((read = inputStream.read(buffer)) != -1) {
                            bytes.write(buffer, 0, read);
                        }

                        return new GPDownloadFileInfo(bytes, uri.getLastPathSegment());
                    }

                }

            } catch (IOException e) {
                // Only IOException is caught; the task then falls through to return null.
                Log.e(getClass().getName(), String.valueOf(e.getMessage()), e);
            } finally {
                // Runs on every path, including the early return of a result.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return null;
    }

    public GPDownloadFilesTask(OnDownloadFilesTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(GPDownloadFileInfo info) {
        super.onPostExecute(info);
        // Runs on the UI thread; the listener must treat null as a failed download.
        this.listener.onPostExecute(info);
    }

    public interface OnDownloadFilesTaskListener {
        void onPostExecute(GPDownloadFileInfo asyncGet);
    }
}
