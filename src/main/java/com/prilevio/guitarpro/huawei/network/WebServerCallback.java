/*
 * Notified by WebServerHandler after the file server it started is stopped.
 */
package com.prilevio.guitarpro.huawei.network;

public interface WebServerCallback {
    void onRefresh();
}
