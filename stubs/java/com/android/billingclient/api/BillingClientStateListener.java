// Stand-in for Play Billing's BillingClientStateListener: told that setup finished (unavailable).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
