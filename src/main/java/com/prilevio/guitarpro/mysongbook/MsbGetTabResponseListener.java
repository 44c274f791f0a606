/*
 * Callbacks for downloading one tab. onError reports a status together with a request context.
 * onTabKeysLoaded receives the key JSON, and onTabContentLoaded receives raw bytes with the
 * MsbRemoteTab; the latter two may throw MSBException.
 */
package com.prilevio.guitarpro.mysongbook;

import android.content.Context;

import com.prilevio.guitarpro.mysongbook.legacy.MSBException;

import org.json.JSONObject;

public interface MsbGetTabResponseListener {
    void onError(Context context, @AnnotationMsbAPIStatus.MsbStatus int msbStatus, @AnnotationMsbContext.MsbContext int msbContext);
    void onTabKeysLoaded(Context context, JSONObject jsonObject) throws MSBException;
    void onTabContentLoaded(Context context, byte [] resource, MsbRemoteTab remoteTab) throws MSBException;
}
