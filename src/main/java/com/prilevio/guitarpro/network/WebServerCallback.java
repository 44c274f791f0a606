/*
 * Notified after a running file server is stopped from its dialog.
 */
package com.prilevio.guitarpro.network;

public interface WebServerCallback {
    public void onRefresh();
}
