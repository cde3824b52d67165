// Stand-in for Google Mobile Ads' AdListener: callbacks that the stand-in ad classes never call.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
