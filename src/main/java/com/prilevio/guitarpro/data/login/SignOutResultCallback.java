/*
 * Callback through which a sign-out reports success or a failure message.
 */
package com.prilevio.guitarpro.data.login;

import android.content.Context;

public interface SignOutResultCallback {
    void didSucceed(Context ctx);
    void  didFail(Context ctx, String errorMessage);
}
