// Stand-in for Play Billing's Purchase: the stand-in billing client never creates one.
package com.android.billingclient.api;

public class Purchase {
    Purchase() {
    }
}
