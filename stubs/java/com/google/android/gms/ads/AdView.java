// Stand-in for Google Mobile Ads' AdView: an empty, hidden FrameLayout; nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void loadAd(AdRequest request) {
        // No ad service here: nothing is fetched and no listener is called.
    }

    public void setAdListener(AdListener listener) {
        // Kept by nobody: no ad ever loads or fails, so there is nothing to report.
    }
}
