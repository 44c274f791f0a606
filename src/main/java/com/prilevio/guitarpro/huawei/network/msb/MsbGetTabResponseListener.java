/*
 * Callbacks for the two-step tab download: the keys JSON first, then the file content with its
 * MsbRemoteTab, or else a status and a message context.
 */
package com.prilevio.guitarpro.huawei.network.msb;

import android.content.Context;

import org.json.JSONObject;

public interface MsbGetTabResponseListener {
    void onTabKeysLoaded(Context context, JSONObject json);
    void onTabContentLoaded(Context context, String content, MsbRemoteTab tab);
    void onError(Context context, @AnnotationMsbStatus.MsbStatus int status, @AnnotationMsbContext.MsbContext int context2);
}
