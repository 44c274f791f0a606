/*
 * Downloads one URL on a background thread into memory and hands the bytes and the file name to a
 * listener on the main thread. doInBackground fetches only the first Uri and buffers the whole
 * body. onPostExecute then passes the result, which may be null, to the listener given at
 * construction.
 */
package com.prilevio.guitarpro.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GPDownloadFilesTask extends AsyncTask<Uri, Void, GPDownloadFileInfo> {
    public interface OnDownloadFilesTaskListener {
        void onPostExecute(GPDownloadFileInfo streamAndFilename);
    }

    private final OnDownloadFilesTaskListener listener;

    public GPDownloadFilesTask(OnDownloadFilesTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected GPDownloadFileInfo doInBackground(Uri... uris) {
        if(uris.length > 0) {
            Uri uri = uris[0];
            ByteArrayOutputStream stream = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(uri.toString());
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setUseCaches(false);

                int responseCode = connection.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    if (inputStream != null) {
                        stream = new ByteArrayOutputStream();
                        int nRead;
                        byte[] data = new byte[1024];
                        while ((nRead = inputStream.read(data)) != -1) {
                            stream.write(data, 0, nRead);
                        }
                    }
                }
            } catch(IOException e) {
                Log.e(getClass().getName(), String.valueOf(e.getMessage()), e);
                // Drops any partial body, so a broken download is reported as null and not as
                // truncated data.
                stream = null;
            } finally {
                if(connection != null) {
                    connection.disconnect();
                }
            }

            if(stream != null)
                return new GPDownloadFileInfo(stream, uri.getLastPathSegment());
        }
        return null;
    }

    @Override
    protected void onPostExecute(GPDownloadFileInfo vs) {
        super.onPostExecute(vs);
        // Runs on the main thread; the listener gets null for every failed download and must check
        // for it.
        listener.onPostExecute(vs);
    }
}
