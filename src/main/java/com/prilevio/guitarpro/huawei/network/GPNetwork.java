/*
 * Thin helpers over HttpURLConnection that report failures through a caller-supplied
 * GPNetworkError instead of throwing. makeRequest opens a connection and sets error.value. The
 * caller then passes that connection to one of getContent, deleteContent or postContent, each of
 * which sets the method, connects, records the HTTP status and disconnects in finally, so a
 * connection cannot be reused. error.value changes only on exceptions and httpResponse only when a
 * status was read, so an error object reused across calls keeps earlier values.
 */
package com.prilevio.guitarpro.huawei.network;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class GPNetwork {


    /**
     * Reads byte by byte through a buffer and decodes with the named charset, or with the platform
     * default when encoding is null. Closing the buffered wrapper also closes the passed stream.
     */
    private static String stringFromStream(InputStream stream, String encoding) throws IOException {

        BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        int bit = bufferedInputStream.read();
        while (bit != -1) {
            bytes.write((byte) bit);
            bit = bufferedInputStream.read();
        }
        // An unknown charset name throws UnsupportedEncodingException, an IOException, which
        // callers record as IOError.
        String jsonString = encoding != null ? bytes.toString(encoding) : bytes.toString();

        bufferedInputStream.close();
        bytes.close();

        return jsonString;
    }

    public static HttpURLConnection makeRequest(@NonNull String urlString, @NonNull GPNetworkError error) {


        /**
         * Make a HTTP request
         */
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString);

            // Both branches call the same openConnection; the cast only narrows the type for https
            // URLs.
            if (urlString.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            connection.addRequestProperty("Connection", "Keep-Alive");
            connection.setDoInput(true);
            // On failure the connection stays null, so callers must check error before passing it
            // on.
            error.value = GPNetworkError.Error.NoError;
        } catch (MalformedURLException e) {
            error.value = GPNetworkError.Error.MalformedURL;
        } catch (IOException e) {
            error.value = GPNetworkError.Error.IOError;
        }

        return connection;
    }

    public static String getContent(@NonNull HttpURLConnection connection, @NonNull GPNetworkError error, String encoding) {
        String result = "";

        try {
            connection.setRequestMethod("GET");

            connection.connect();
            // For a status of 400 or above, getInputStream throws an IOException, so error.value
            // becomes IOError and httpResponse is not updated.
            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {
                result = stringFromStream(connection.getInputStream(), encoding);
                inputStream.close();
            }

            error.httpResponse = connection.getResponseCode();

        } catch (ProtocolException e) {
            error.value = GPNetworkError.Error.ProtocolError;
        } catch (IOException e) {
            error.value = GPNetworkError.Error.IOError;
        } finally {
            connection.disconnect();
        }
        // Returns an empty string, not null, on any failure.
        return result;
    }

    public static void deleteContent(@NonNull HttpURLConnection connection, @NonNull GPNetworkError error) {
        try {
            connection.setRequestMethod("DELETE");

            connection.connect();

            // Only the status is read; any response body is discarded.
            error.httpResponse = connection.getResponseCode();

        } catch (ProtocolException e) {
            error.value = GPNetworkError.Error.ProtocolError;
        } catch (IOException e) {
            error.value = GPNetworkError.Error.IOError;
        } finally {
            connection.disconnect();
        }

    }

    public static String postContent(@NonNull HttpURLConnection connection, byte[] content, @NonNull GPNetworkError error) {
        String result = "";
        try {
            connection.setRequestMethod("POST");
            // Output must be enabled before connect(), or getOutputStream fails.
            connection.setDoOutput(true);
            connection.connect();

            OutputStream outputStream = connection.getOutputStream();
            if (outputStream != null) {
                // content must not be null.
                outputStream.write(content);
                outputStream.flush();
                outputStream.close();
            }

            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {
                // The reply is decoded with the platform default charset.
                result = stringFromStream(connection.getInputStream(), null);
                inputStream.close();
            }

            error.httpResponse = connection.getResponseCode();

        } catch (ProtocolException e) {
            error.value = GPNetworkError.Error.ProtocolError;
        } catch (IOException e) {
            error.value = GPNetworkError.Error.IOError;
        } finally {
            connection.disconnect();
        }
        return result;
    }
}
