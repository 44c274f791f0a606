/*
 * Holds the state of one purchase flow: the action that started it, fixed at construction, plus
 * settable tab id, user credits, subscription flag and tab price in credits.
 */
package com.prilevio.guitarpro.data.msb;

public class PurchaseContext {

    /**
     * Origin codes passed to the constructor; the constructor stores the value without checking it
     * against these.
     */
    public static final int ORIGIN_OPEN_FILE = 0;
    public static final int ORIGIN_PURCHASED_CLICKED = 1;
    public static final int ORIGIN_PRINT = 2;
    public static final int ORIGIN_EXPORT_PDF = 3;

    private int origin;
    private int tabId;
    private int userCredits;
    private boolean userSubscribed;
    private int tabCreditPrice;


    /**
     * Defaults: tabId -1 until setTabId runs, zero credits, not subscribed, and a price of 1
     * credit.
     */
    public PurchaseContext(int origin) {
        this.tabId = -1;
        this.userCredits = 0;
        this.userSubscribed = false;
        this.tabCreditPrice = 1;
        this.origin = origin;
    }

    public int getOrigin() {
        return origin;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public int getUserCredits() {
        return userCredits;
    }

    public void setUserCredits(int userCredits) {
        this.userCredits = userCredits;
    }

    public boolean isUserSubscribed() {
        return userSubscribed;
    }

    public void setUserSubscribed(boolean userSubscribed) {
        this.userSubscribed = userSubscribed;
    }

    public int getTabCreditPrice() {
        return tabCreditPrice;
    }

    public void setTabCreditPrice(int tabCreditPrice) {
        this.tabCreditPrice = tabCreditPrice;
    }

}
