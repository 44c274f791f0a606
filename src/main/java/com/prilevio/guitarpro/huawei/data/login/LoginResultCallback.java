/*
 * Reports a login outcome: the logged-in user on success, or an error string on failure.
 */
package com.prilevio.guitarpro.huawei.data.login;

import android.content.Context;

import com.prilevio.guitarpro.huawei.data.model.UserModel;

public interface LoginResultCallback {

	void didSucceed(Context context, UserModel loggedInUser);

	void didFail(Context context, String error);


}
