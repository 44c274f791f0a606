/*
 * Abstract callback for a purchase request tied to one resource id fixed at construction.
 * Subclasses handle the already-purchased check, success with a credit count, or failure.
 */
package com.prilevio.guitarpro.data.msb;

import android.content.Context;

public abstract class PurchasesResultCallback {

    private long resourceID;
    public PurchasesResultCallback(long resourceID) {
        this.resourceID = resourceID;
    }

    public long getResourceID() {
        return resourceID;
    }

    public abstract void  isAlreadyPurchased(Context ctx, boolean isPurchased);
    public abstract void  didSucceed(Context ctx, int credits);
    public abstract void  didFail(Context ctx, String errorMessage);
}
