/*
 * Callback pair through which a login attempt reports either the signed-in user model or a failure
 * message, each with a Context.
 */
package com.prilevio.guitarpro.data.login;

import android.content.Context;

import com.prilevio.guitarpro.data.model.UserModel;

public interface LoginResultCallback {
    void didSucceed(Context ctx, UserModel userModel);
    void  didFail(Context ctx, String errorMessage);
}
