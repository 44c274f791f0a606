/*
 * Callbacks for MySongBook's list, sign-in, service-check and tab-of-day requests. Failures arrive
 * with an AnnotationMsbStatus code and an AnnotationMsbContext value, which together select the
 * message from APIStatusErrorString. List failures also carry the tabs source.
 */
package com.prilevio.guitarpro.huawei.network.msb;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public interface MsbRequestResponseListener {
    void onTabsLoaded(List<MsbTab> tabs, @AnnotationMsbTabsSource.MsbTabsSource int source);
    void onTabsLoadFailed(Context context, @AnnotationMsbStatus.MsbStatus int status, @AnnotationMsbContext.MsbContext int context2,
        @AnnotationMsbTabsSource.MsbTabsSource int source);
    void onSignInSuccess(Context context, JSONObject json);
    void onServiceAvailable(Context context);
    void onFreeTabOfDayLoaded(Context context, JSONObject json);
    void onError(Context context, @AnnotationMsbStatus.MsbStatus int status, @AnnotationMsbContext.MsbContext int context2);
}
