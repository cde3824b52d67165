/*
 * Lets the user pick one of four auto-lock durations, marking the stored choice with a check
 * drawable, and shows a banner ad to non-subscribers. Each option's click stores its constant
 * through AppPreference, sets RESULT_OK, redraws the marks and calls CommonFunctions.keepScreenOn.
 * Ads load at most once per activity instance: init loads them when not subscribed, onResume loads
 * them only if that has not happened yet, or hides the ad view if the user is subscribed by then.
 */
package com.sydanex.weatherradarforecast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sydanex.weatherradarforecast.common.AppPreference;
import com.sydanex.weatherradarforecast.common.CommonFunctions;
import com.sydanex.weatherradarforecast.common.Constants;

public class ActivityAutoLock extends AppCompatActivity {
    private TextView tv_10_minutes,tv_15_minutes,tv_30_minutes,tv_1_hour;
    private Toolbar toolbar;
    private AppPreference appPrefs;
    private AdView adView;
    private AdRequest adRequest;
    /**
     * Set as soon as a load starts, so onResume right after onCreate does not request a second ad.
     */
    private boolean is_already_cache_ads = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_auto_lock);
            appPrefs = new AppPreference(getActivity());
            setToolbar();
            find_view_by_id();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The marks are drawn before any listener is set so the stored time is shown as selected when
     * the screen opens.
     */
    private void init(){
        try {
            setDrawableOfTextview();
            tv_10_minutes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is set on each pick, so the caller gets RESULT_OK whether the
                    // screen is then left by the back icon or otherwise.
                    setResult(RESULT_OK);
                    appPrefs.setAutoLockTime(Constants.AUTO_LOCK_10_MINUTES);
                    setDrawableOfTextview();
                    new CommonFunctions().keepScreenOn(getActivity());
                }
            });

            tv_15_minutes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    appPrefs.setAutoLockTime(Constants.AUTO_LOCK_15_MINUTES);
                    setDrawableOfTextview();
                    new CommonFunctions().keepScreenOn(getActivity());
                }
            });

            tv_30_minutes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    appPrefs.setAutoLockTime(Constants.AUTO_LOCK_30_MINUTES);
                    setDrawableOfTextview();
                    new CommonFunctions().keepScreenOn(getActivity());
                }
            });

            tv_1_hour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    appPrefs.setAutoLockTime(Constants.AUTO_LOCK_1_HOUR);
                    setDrawableOfTextview();
                    new CommonFunctions().keepScreenOn(getActivity());
                }
            });

            if(!appPrefs.isSubscribed()) {
                cacheAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // appPrefs is null only if onCreate failed before creating it; then ads are neither loaded
        // nor hidden.
        if(appPrefs != null) {
            if(!appPrefs.isSubscribed()) {
                if(!is_already_cache_ads) {
                    cacheAds();
                }
            } else {
                // Subscription status can change while this screen is paused, so a visible ad view
                // is closed with an animation on return.
                CommonFunctions.closeViewWithAnimation(adView, 400);
            }
        }
        super.onResume();
    }

    private void cacheAds() {
        try {
            // The flag is raised before the request, so a failed load is not retried by onResume.
            is_already_cache_ads = true;
            adRequest = CommonFunctions.getAdRequest();
            adView.loadAd(adRequest);
            // The ad view is opened with an animation only when an ad arrives and the view is not
            // already visible, so repeated loads do not replay the animation.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if(adView.getVisibility() != View.VISIBLE) {
                        CommonFunctions.openViewWithAnimation(adView, 400);
                    }
                    super.onAdLoaded();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each option is compared with the stored time on its own: a match gets the select drawable at
     * its end (right) position, others have all drawables cleared.
     */
    private void setDrawableOfTextview() {
        try {
            if(appPrefs.getAutoLockTime() == Constants.AUTO_LOCK_10_MINUTES) {
                tv_10_minutes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select, 0);
            } else {
                tv_10_minutes.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            if(appPrefs.getAutoLockTime() == Constants.AUTO_LOCK_15_MINUTES) {
                tv_15_minutes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select, 0);
            } else {
                tv_15_minutes.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            if(appPrefs.getAutoLockTime() == Constants.AUTO_LOCK_30_MINUTES) {
                tv_30_minutes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select, 0);
            } else {
                tv_30_minutes.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            if(appPrefs.getAutoLockTime() == Constants.AUTO_LOCK_1_HOUR) {
                tv_1_hour.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select, 0);
            } else {
                tv_1_hour.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void find_view_by_id() {
        try {
            tv_10_minutes = (TextView)findViewById(R.id.tv_auto_lock_10_minutes);
            tv_10_minutes.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));
            tv_15_minutes = (TextView)findViewById(R.id.tv_auto_lock_15_minutes);
            tv_15_minutes.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));
            tv_30_minutes = (TextView)findViewById(R.id.tv_auto_lock_30_minutes);
            tv_30_minutes.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));
            tv_1_hour = (TextView)findViewById(R.id.tv_auto_lock_1_hour);
            tv_1_hour.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));
            // The ad view is only looked up here; cacheAds and onResume depend on this lookup
            // having run.
            adView = (AdView)findViewById(R.id.adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolbar() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle("");
                TextView txt_header = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
                txt_header.setText(getString(R.string.toolbar_autolock));
                txt_header.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_SEMIBOLD));
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        try {
            new CommonFunctions().keepScreenOn(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Activity getActivity() {
        return this;
    }

    private Context getContext() {
        return this;
    }
}
