/*
 * Extends UserModel with a subscriber flag that starts false and changes only through
 * setSubscriber; the constants name the JSON keys for that flag and for the user id.
 */
package com.prilevio.guitarpro.huawei.msb;

import com.prilevio.guitarpro.huawei.data.model.UserModel;

public class MsbUserModel extends UserModel {

    public static final String SUBSCRIBER_JSON_KEY = "subscriber";
    public static final String USERID_JSON_KEY = "id";

    private boolean subscriber = false;

    public MsbUserModel(long id) {
        super(id);
    }

    public boolean isSubscriber() {
        return this.subscriber;
    }

    public void setSubscriber( boolean value) {
        this.subscriber = value;
    }
}
