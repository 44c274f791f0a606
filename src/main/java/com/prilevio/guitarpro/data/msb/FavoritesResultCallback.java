/*
 * Callback returning either a favorites count or a failure message, with a Context.
 */
package com.prilevio.guitarpro.data.msb;

import android.content.Context;

public interface FavoritesResultCallback {
    void  didSucceed(Context ctx, long favoritesCount);
    void  didFail(Context ctx, String errorMessage);
}
