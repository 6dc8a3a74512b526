/*
 * Stand-in for the maker's grdroid library (not published): a store purchase as the billing
 * service lists it (token and whether it was acknowledged).
 */
package com.tallevel.grdroid.playbilling;

public class Purchase {
    private final String purchaseToken;
    private final boolean acknowledged;

    public Purchase(String purchaseToken, boolean acknowledged) {
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public String getPurchaseToken() { return purchaseToken; }

    public boolean isAcknowledged() { return acknowledged; }

    @Override
    public String toString() { return "Purchase(acknowledged=" + acknowledged + ")"; }
}
