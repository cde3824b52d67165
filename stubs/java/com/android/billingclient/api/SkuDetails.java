// Stand-in for Play Billing's SkuDetails: the stand-in billing client never creates one, so no
// price is ever given.
package com.android.billingclient.api;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
