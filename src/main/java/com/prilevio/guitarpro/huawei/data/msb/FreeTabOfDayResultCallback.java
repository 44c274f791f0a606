/*
 * Delivers the result of fetching the free tab of the day: the tab, or an error string.
 */
package com.prilevio.guitarpro.huawei.data.msb;

import android.content.Context;

import com.prilevio.guitarpro.huawei.network.msb.MsbTab;

public interface FreeTabOfDayResultCallback {

	void didSucceed(Context context, MsbTab tab);

	void didFail(Context context, String error);


}
