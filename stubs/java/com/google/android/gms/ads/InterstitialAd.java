// Stand-in for Google Mobile Ads' InterstitialAd: never loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // No ad service here: nothing is fetched and no listener is called.
    }

    public void setAdListener(AdListener listener) {
        // Nothing ever loads, so there is nothing to report.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Never loaded, so there is nothing to show.
    }
}
