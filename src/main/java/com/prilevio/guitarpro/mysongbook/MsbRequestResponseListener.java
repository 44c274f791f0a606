/*
 * Callback interface for mySongBook account and catalog requests: sign-in and sign-out, service
 * availability, tab lists, purchases and favorites. Failures carry an MsbStatus code. Where the
 * message depends on the request, they also carry an MsbContext, and the pair can be turned into
 * text through AnnotationMsbContext.APIStatusErrorString. Successful sign-in and service checks
 * pass raw JSON, leaving parsing to the implementer.
 */
package com.prilevio.guitarpro.mysongbook;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public interface MsbRequestResponseListener {
    void onSignInSuccess(Context context, JSONObject userObject);

    void onSignInFailed(Context context, @AnnotationMsbAPIStatus.MsbStatus int msbStatus);

    void onSignOutSuccess(Context context);
    void onServiceAvailable(Context context, JSONObject versionJsonObject);

    void onServiceUnavailable(Context context, @AnnotationMsbAPIStatus.MsbStatus int msbStatus);

    void onError(Context context, @AnnotationMsbAPIStatus.MsbStatus int msbStatus, @AnnotationMsbContext.MsbContext int msbContext);

    /**
     * selectedTabsSource is a plain int without the MsbTabsSource annotation, so lint does not
     * check it against those constants.
     */
    void onTabIDsLoaded(Context context, List<Integer> selectedResources, int selectedTabsSource);
    void onTabsLoaded(Context context, List<MsbTab> selectedTabs);
    void onTabsLoadFailed(Context context, @AnnotationMsbAPIStatus.MsbStatus int msbStatus, @AnnotationMsbContext.MsbContext int msbContext,  int selectedTabsSource);

    void onTabBought(Context context, long tabId, int credits);
    /**
     * Purchase failure carries a text message instead of a status code.
     */
    void onTabPurchaseFailed(Context context,long tabId, String errorMessage);

    void onTabAddedToFavorites(Context context, long tabId);
    void onTabAddedToFavoritesFailed(Context context, long tabId, @AnnotationMsbAPIStatus.MsbStatus int msbStatus);
    void onTabRemovedFromFavorites(Context context, long tabId);
    void onTabRemovedFromFavoritesFailed(Context context, long tabId, @AnnotationMsbAPIStatus.MsbStatus int msbStatus);
}
