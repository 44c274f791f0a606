/*
 * Wraps HttpURLConnection for one-shot GET, POST and DELETE calls that report failures through a
 * GPNetworkError instead of exceptions. makeRequest opens a connection that is not yet connected
 * and sets the error to NoError or to the kind of failure. The caller then passes that connection
 * to one of getContent, postContent or deleteContent. Each of these sets the method, connects,
 * records the HTTP status and disconnects at the end.
 */
package com.prilevio.guitarpro.network;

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
     * Reads the stream byte by byte to its end and decodes it with the named charset, or with the
     * platform default when encoding is null.
     */
    private static String stringFromStream(InputStream in, String encoding) throws IOException {
        String text = null;
        BufferedInputStream buffInputStream = new BufferedInputStream(in);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        int bInt;
        bInt = buffInputStream.read();
        while (bInt != -1) {
            outStream.write((byte)bInt);
            bInt = buffInputStream.read();
        }
        if(encoding != null) {
            text = outStream.toString(encoding);
        } else {
            text = outStream.toString();
        }
        buffInputStream.close();
        outStream.close();
        return text;
    }

    /**
     * Returns null when the URL is malformed or cannot be opened, with error.value saying which.
     * No request is sent yet, because connecting is left to the content methods.
     */
    public static HttpURLConnection makeRequest(String urlString, GPNetworkError error) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);

            if(urlString.startsWith("https")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else
                conn = (HttpURLConnection) url.openConnection();

            conn.addRequestProperty("Connection", "Keep-Alive");
            conn.setDoInput(true);
            // Resets the value here, so a reused GPNetworkError starts clean for each new request.
            error.value = GPNetworkError.Error.NoError;
        } catch (MalformedURLException ex) {
            error.value = GPNetworkError.Error.MalformedURL;
        } catch(IOException e) {
            error.value = GPNetworkError.Error.IOError;
        }
        return conn;
    }

    /**
     * Returns the body as text, or an empty string on failure. On an exception only error.value
     * changes, so httpResponse keeps whatever it held before.
     */
    public static String getContent(HttpURLConnection conn, GPNetworkError error, String encoding) {
        InputStream in;
        String result = "";

        try {
            conn.setRequestMethod("GET");
            conn.connect();

            in = conn.getInputStream();

            if (in != null) {
                result = stringFromStream(conn.getInputStream(), encoding);
                in.close();
            }

            error.httpResponse = conn.getResponseCode();
        } catch (ProtocolException ex) {
            error.value = GPNetworkError.Error.ProtocolError;
        } catch (IOException ex) {
            error.value = GPNetworkError.Error.IOError;
        } finally {
            // The connection is closed on every path, so it cannot serve another call; open a new
            // one with makeRequest.
            conn.disconnect();
        }
        return result;
    }

    public static void deleteContent(HttpURLConnection conn, GPNetworkError error) {
        try {
            conn.setRequestMethod("DELETE");
            conn.connect();

            error.httpResponse = conn.getResponseCode();
        } catch (ProtocolException ex) {
            error.value = GPNetworkError.Error.ProtocolError;
        } catch (IOException ex) {
            error.value = GPNetworkError.Error.IOError;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Sends data as the POST body and returns the response decoded with the platform default
     * charset, or an empty string on failure.
     */
    public static String postContent(HttpURLConnection conn, byte[] data, GPNetworkError error) {
        InputStream in;
        OutputStream out;
        String result = "";

        try {
            conn.setRequestMethod("POST");
            // Must be set before connect(), because getOutputStream throws ProtocolException when
            // output is disabled.
            conn.setDoOutput(true);
            conn.connect();
            out = conn.getOutputStream();

            if(out != null) {
                out.write(data);
                out.flush();
                out.close();
            }

            in = conn.getInputStream();

            if (in != null) {
                result = stringFromStream(conn.getInputStream(), null);
                in.close();
            }

            error.httpResponse = conn.getResponseCode();
        } catch (ProtocolException ex) {
            error.value = GPNetworkError.Error.ProtocolError;
        } catch (IOException ex) {
            error.value = GPNetworkError.Error.IOError;
        } finally {
            conn.disconnect();
        }
        return result;
    }
}
