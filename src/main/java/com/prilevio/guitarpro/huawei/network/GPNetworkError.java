/*
 * Mutable status holder that GPNetwork methods fill in and callers check through noError.
 */
package com.prilevio.guitarpro.huawei.network;

import java.net.HttpURLConnection;

public class GPNetworkError {
    public enum Error {
        IOError,
        MalformedURL,
        ProtocolError,
        NoError
    }

    public Error value = Error.NoError;
    public int httpResponse = HttpURLConnection.HTTP_OK;

    /**
     * True only when no failure was recorded and the status is 200; a 201 reply, for example,
     * counts as an error.
     */
    public boolean noError() {
        return this.value == Error.NoError && this.httpResponse == HttpURLConnection.HTTP_OK;
    }
}
