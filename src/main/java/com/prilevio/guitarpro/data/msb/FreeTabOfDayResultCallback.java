/*
 * Callback delivering the fetched free tab of the day, or a failure message.
 */
package com.prilevio.guitarpro.data.msb;

import android.content.Context;

import com.prilevio.guitarpro.mysongbook.MsbTab;

public interface FreeTabOfDayResultCallback {
    void  didSucceed(Context ctx, MsbTab msbTab);
    void  didFail(Context ctx, String errorMessage);
}
