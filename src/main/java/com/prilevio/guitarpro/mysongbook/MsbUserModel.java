/*
 * A mySongBook user. It extends UserModel with a subscriber flag, a subscription end date, a
 * credit balance and the subscription service, and defines the JSON keys that
 * MsbConvertHelpers.userFromJson reads them from. Accessors are plain, with no validation.
 */
package com.prilevio.guitarpro.mysongbook;

import com.prilevio.guitarpro.data.model.UserModel;

import java.util.Date;

public class MsbUserModel extends UserModel {
    public static final String CREDITS_JSON_KEY = "credits";
    public static final String EMAIL_JSON_KEY = "email";
    public static final String END_OF_SUBSCRIPTION_JSON_KEY = "end_of_subscription";
    public static final String SUBSCRIBER_JSON_KEY = "subscriber";
    public static final String SUBSCRIPTION_SERVICE_JSON_KEY = "subscribed_via";
    /**
     * The same "id" key that MsbRemoteTab uses for its resource id.
     */
    public static final String USERID_JSON_KEY = "id";

    /**
     * The id is held by UserModel; userFromJson supplies it from the "id" field.
     */
    public MsbUserModel(long serializableId) {
        super(serializableId);
    }

    /**
     * False until set, so a user built without parsing counts as a non-subscriber.
     */
    private boolean subscriber = false;

    private Date endOfSubscription;

    private int credits;

    private String subscriptionService;

    public boolean isSubscriber() {
        return subscriber;
    }

    public void setSubscriber(boolean subscriber) {
        this.subscriber = subscriber;
    }

    public Date getEndOfSubscription() {
        return endOfSubscription;
    }

    public void setEndOfSubscription(Date endOfSubscription) {
        this.endOfSubscription = endOfSubscription;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getSubscriptionService() {
        return subscriptionService;
    }

    public void setSubscriptionService(String subscriptionService) {
        this.subscriptionService = subscriptionService;
    }
}
