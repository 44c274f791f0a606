/*
 * Out-parameter filled in by the GPNetwork calls. A fresh object reads as success, and noError()
 * requires both NoError and HTTP 200.
 */
package com.prilevio.guitarpro.network;

import java.net.HttpURLConnection;

public class GPNetworkError {
    public enum Error {
        IOError,
        MalformedURL,
        ProtocolError,
        NoError
    }

    public boolean noError() {
        return value == Error.NoError && httpResponse == HttpURLConnection.HTTP_OK;
    }

    public Error value = Error.NoError;
    public int httpResponse = HttpURLConnection.HTTP_OK;
}
