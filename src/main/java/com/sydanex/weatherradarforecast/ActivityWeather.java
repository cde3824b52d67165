/*
 * Shows a weather map for the stored location in five WebViews: one for the present and four for
 * forecasts 6, 12, 18 and 24 hours ahead, which the user can step through as an animation. init
 * wires the buttons and starts AsyncGetCityDetail. Its temperature result feeds loadURLs, which
 * builds one URL per WebView from values kept in AppPreference. The location button runs a chain
 * through GPSSettings, the Google API client callbacks, the geocoder and GeocoderHandler, which
 * stores the new city and calls init again. Interstitial ads are gated by per-action counters in
 * AppPreference, and boolean flags remember which action to resume once the ad closes.
 */
package com.sydanex.weatherradarforecast;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.sydanex.weatherradarforecast.common.AppPreference;
import com.sydanex.weatherradarforecast.common.CommonFunctions;
import com.sydanex.weatherradarforecast.common.Constants;
import com.sydanex.weatherradarforecast.database.SqlLiteDbHelper;
import com.sydanex.weatherradarforecast.util.GeocodingLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own Google API connection and fused-location listener, so the client built in
 * GPSSettings calls back into onConnected and onLocationChanged on this activity.
 */
public class ActivityWeather extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult.
     */
    private final int PERMISSIONS_REQUEST_CODE_DOWNLOAD = 1001;
    private final int PERMISSIONS_REQUEST_CODE_LOCATION = 1002;
    SqlLiteDbHelper db;
    private LinearLayout ll_main, ll_no_internet;
    private ImageView img_setting, img_share, img_location, img_zoom, img_bookmark, img_play_pause;
    private AppPreference appPrefs;
    /**
     * Map zoom written into every URL by loadURLs. GeocoderHandler raises it to 10 for the first
     * load after a location fix, and loadURLs puts it back to 5 once that load is issued.
     */
    private int zoom_level = 5;
    private String[] PERMISSIONS_LIST_DOWNLOAD = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private BroadcastReceiver br;
    private SeekBar seekBar;
    private TextView tv_curr_time_text, tv_curr_time;
    /**
     * Request codes for startActivityForResult: the premium and locations screens use the first,
     * the settings screen the second. onActivityResult refetches weather when either returns
     * RESULT_OK.
     */
    private int INTENT_LOCATION_REQUEST_CODE = 1002, INTENT_SETTING_CODE = 1003;
    private ProgressDialog prDialog;
    private WebView webview, webview1, webview2, webview3, webview4;
    /**
     * Created while the activity is being built on the main thread, so runnable runs there and may
     * touch views. The play button schedules on it and pause clears it.
     */
    private Handler handler = new Handler();
    /**
     * Temperature text placed in the map URLs. It stays empty until AsyncGetCityDetail parses a
     * reply and keeps its last value when a later fetch fails.
     */
    private String curr_temperature = "";
    private AdRequest adRequest;
    private InterstitialAd interstitial;
    /**
     * is_zoom hides the progress dialog for reloads started by the zoom button until the next page
     * finishes. is_show_interstitial_ad marks that the next onResume is the return from an
     * interstitial and must not count toward the premium prompt.
     */
    private boolean is_zoom = false, is_show_interstitial_ad = false;
    /**
     * Shows one animation frame per run and then advances displayed_webview. Index 0 to 3 shows
     * webview1 to webview4, with the clock moved 6, 12, 18 or 24 hours ahead and the seek bar at
     * 25, 50, 75 or 100. Index 4 shows webview, the present, resets the bar to 0 and ends
     * playback. Each branch hides the views it does not show, so one frame is visible after a run.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Date now = new Date();
            try {
                img_play_pause.setImageResource(R.drawable.pause);
                // The last step of a cycle returns to the present frame, switches the icon back to
                // play and clears is_play so the next tap starts a new cycle.
                if (displayed_webview == 4) {
                    String currentDateTimeString = new SimpleDateFormat(pattern, Locale.getDefault()).format(now);
                    webview.setVisibility(View.VISIBLE);
                    seekBar.setProgress(0);
                    is_play = false;
                    img_play_pause.setImageResource(R.drawable.play);
                    tv_curr_time.setText(currentDateTimeString);
                    tv_curr_time_text.setText(getString(R.string.right_now));
                } else
                    webview.setVisibility(View.GONE);
                if (displayed_webview == 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);
                    calendar.add(Calendar.HOUR_OF_DAY, 6);
                    String currentDateTimeString = new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
                    tv_curr_time.setText(currentDateTimeString);
                    seekBar.setProgress(25);
                    webview1.setVisibility(View.VISIBLE);
                    // Shows the distance to the frame's time; a frame 6 hours ahead gives "in 06 h
                    // 00 m" because both instants come from the same now.
                    tv_curr_time_text.setText(getRemainingTime(now.getTime(), calendar.getTime()));
                } else
                    webview1.setVisibility(View.GONE);
                if (displayed_webview == 1) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);
                    calendar.add(Calendar.HOUR_OF_DAY, 12);
                    String currentDateTimeString = new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
                    tv_curr_time.setText(currentDateTimeString);
                    seekBar.setProgress(50);
                    webview2.setVisibility(View.VISIBLE);
                    tv_curr_time_text.setText(getRemainingTime(now.getTime(), calendar.getTime()));
                } else
                    webview2.setVisibility(View.GONE);
                if (displayed_webview == 2) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);
                    calendar.add(Calendar.HOUR_OF_DAY, 18);
                    String currentDateTimeString = new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
                    tv_curr_time.setText(currentDateTimeString);
                    seekBar.setProgress(75);
                    webview3.setVisibility(View.VISIBLE);
                    tv_curr_time_text.setText(getRemainingTime(now.getTime(), calendar.getTime()));
                } else
                    webview3.setVisibility(View.GONE);
                if (displayed_webview == 3) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);
                    calendar.add(Calendar.HOUR_OF_DAY, 24);
                    String currentDateTimeString = new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
                    tv_curr_time.setText(currentDateTimeString);
                    seekBar.setProgress(100);
                    webview4.setVisibility(View.VISIBLE);
                    tv_curr_time_text.setText(getRemainingTime(now.getTime(), calendar.getTime()));
                } else
                    webview4.setVisibility(View.GONE);
                // Wraps after the present frame, so runs go 6 h, 12 h, 18 h, 24 h, present, then 6
                // h again.
                displayed_webview++;
                if (displayed_webview > 4)
                    displayed_webview = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Formats the absolute gap between two instants as whole hours plus remaining minutes, each
     * padded to at least two digits. For a gap of 90,000,000 ms: 90,000,000 / 3,600,000 gives 25
     * hours, and the remainder 0 gives 0 minutes, so the result is "in 25 h 00 m". Returns an
     * empty string if anything throws, for example when othertime is null.
     */
    private String getRemainingTime(long currtime, Date othertime) {
        String differenceTimeValue = "";
        try {
            long diff = currtime - othertime.getTime();
            // The sign is dropped, so the text reads "in ..." whether othertime lies before or
            // after currtime.
            diff = Math.abs(diff);
            String hours = String.valueOf(diff / (1000 * 60 * 60));
            String minutes = String.valueOf((diff % (1000 * 60 * 60)) / (1000 * 60));
            hours = ((hours.length() == 1) ? "0" + hours : hours);
            minutes = ((minutes.length() == 1) ? "0" + minutes : minutes);
            differenceTimeValue = "in " + hours + " h " + minutes + " m";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return differenceTimeValue;
    }
    /**
     * True while a playback cycle is scheduled; the play button reads it to choose between
     * starting and pausing.
     */
    private boolean is_play = false;
    /**
     * Index of the frame the next run of runnable will show, from 0 to 4, where 4 is the present
     * view.
     */
    private int displayed_webview = 0;

    /**
     * Day of month, short month name and 12-hour clock with AM/PM marker, formatted in the default
     * locale.
     */
    private String pattern = "dd, MMM hh:mm a";


    /**
     * Rebuilt by each GPSSettings call after the old client is disconnected; null until the first
     * location request.
     */
    GoogleApiClient mGoogleApiClient;
    Location mLocation;
    // Location update intervals in milliseconds
    private long UPDATE_INTERVAL = 1000, FASTEST_INTERVAL = 1000;
    private LocationRequest mLocationRequest;
    /**
     * Location permissions checked by GPSSettings and requested with
     * PERMISSIONS_REQUEST_CODE_LOCATION. Either one being granted is enough for the later checks.
     */
    private String[] PERMISSIONS_LIST = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Pending-action flags read by the interstitial's onAdClosed, to finish what the user asked
     * for before the ad appeared. is_location_clicked also tells onLocationChanged to accept the
     * next fix.
     */
    private boolean is_location_clicked = false, is_share = false, is_city_weather = false;
    private AdView adView;

    /**
     * Set at the start of cacheAds so onResume does not build a second set of ads and listeners.
     */
    private boolean is_already_cache_ads = false;

    /**
     * Loads the banner and builds the interstitial with one shared AdRequest. The interstitial
     * reloads itself after every close and every failed load, so a later show can use a fresh ad.
     */
    private void cacheAds() {
        try {
            is_already_cache_ads = true;
            adRequest = CommonFunctions.getAdRequest();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The banner is revealed by animation only when it is not yet visible.
                    if (adView.getVisibility() != View.VISIBLE)
                        CommonFunctions.openViewWithAnimation(adView, 400);
                    super.onAdLoaded();
                }
            });
            interstitial = new InterstitialAd(getContext());
            interstitial.setAdUnitId(Constants.ADMOB_INTERSTITIAL_ID);
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        super.onAdClosed();
                        // Requests the next ad before resuming the action, so a later isLoaded()
                        // check can succeed.
                        interstitial.loadAd(adRequest);
                        // One pending action is resumed per close, tried in the order share, city
                        // detail, location. The share and city flags are cleared here, while
                        // is_location_clicked is cleared later by getCityInfoFromLatLng.
                        if (is_share) {
                            is_share = false;
                            downloadImage();
                        } else if (is_city_weather) {
                            is_city_weather = false;
                            // Connectivity is checked again because it may have changed while the
                            // ad was on screen.
                            if (CommonFunctions.isConnectingToInternet(getContext())) {
                                Intent i = new Intent(getApplicationContext(), ActivityCityWeatherDetails.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.anim1, R.anim.anim2);
                            } else
                                CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), webview);
                        } else if (is_location_clicked) {
                            if (CommonFunctions.isConnectingToInternet(getContext()))
                                GPSSettings();
                            else
                                CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), webview);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Retries at once with the same request after a failed load.
                    interstitial.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the shared helpers before find_view_by_id and init, because init reads views and
     * preferences. Ads are prepared only for users without a subscription.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_weather);
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            appPrefs = new AppPreference(getContext());
            prDialog = new ProgressDialog(getContext());
            db = new SqlLiteDbHelper(getContext());
            find_view_by_id();
            this.init();
            if (!appPrefs.isSubscribed())
                cacheAds();
            // A failure to keep the screen on is logged and does not abort creation.
            try {
            new CommonFunctions().keepScreenOn(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a connectivity receiver only while br is null. When a change arrives with a
     * connection, the receiver reruns init, which hides the no-internet panel and loads the maps,
     * then unregisters itself. Without a connection it shows a snackbar and stays registered.
     */
    private void checkInternetConnection() {
        if (br == null) {
            br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (CommonFunctions.isConnectingToInternet(getContext())) {
                        init();
                        unregisterNetworkChanges();
                    } else
                        CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), img_bookmark);
                }
            };
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(br, intentFilter);
        }
    }

    /**
     * Nulls br after unregistering, so checkInternetConnection can register a new receiver the
     * next time the device is offline.
     */
    protected void unregisterNetworkChanges() {
        try {
            if (br != null) {
                unregisterReceiver(br);
                br = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view used later. The other methods assume these fields are set, so this must
     * run before init.
     */
    private void find_view_by_id() {
        try {
            ll_no_internet = (LinearLayout) findViewById(R.id.ll_no_internet);
            ll_main = (LinearLayout) findViewById(R.id.ll_main);
            webview = (WebView) findViewById(R.id.main_webview);
            webview1 = (WebView) findViewById(R.id.main_webview1);
            webview2 = (WebView) findViewById(R.id.main_webview2);
            webview3 = (WebView) findViewById(R.id.main_webview3);
            webview4 = (WebView) findViewById(R.id.main_webview4);
            img_share = (ImageView) findViewById(R.id.img_weather_share);
            img_location = (ImageView) findViewById(R.id.img_weather_location);
            img_zoom = (ImageView) findViewById(R.id.img_weather_zoom);
            img_bookmark = (ImageView) findViewById(R.id.img_weather_bookmark);
            img_setting = (ImageView) findViewById(R.id.img_weather_setting);
            seekBar = (SeekBar) findViewById(R.id.seekbar);
            img_play_pause = (ImageView) findViewById(R.id.img_weather_play);
            tv_curr_time = (TextView) findViewById(R.id.tv_weather_curr_time);
            // Both time labels use the same font loaded from assets.
            tv_curr_time.setTypeface(CommonFunctions.getFontFromAssets(getContext(), Constants.OPENSANS_REGULAR));
            tv_curr_time_text = (TextView) findViewById(R.id.tv_weather_curr_time_text);
            tv_curr_time_text.setTypeface(CommonFunctions.getFontFromAssets(getContext(), Constants.OPENSANS_REGULAR));
            adView = (AdView) findViewById(R.id.adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same client and settings to each of the five map views. Pages are served from
     * cache when a copy exists, even a stale one, and from the network otherwise. JavaScript and
     * DOM storage are turned on for the map pages.
     */
    private void webviewSettings(WebView webView) {
        try {
            webView.setWebViewClient(new MyWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            // The setter exists from Lollipop on. Below it, the method is looked up by reflection
            // and any failure is only logged, leaving the other settings in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            else {
                try {
                    Method m = WebSettings.class.getMethod("setMixedContentMode", int.class);
                    if (m == null) {
                        Log.e("WebSettings", "Error getting setMixedContentMode method");
                        return;
                    }
                    m.invoke(webView.getSettings(), 0);
                    Log.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
                } catch (Exception ex) {
                    Log.e("WebSettings", "Error calling setMixedContentMode: " + ex.getMessage(), ex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops location updates and removes the connectivity receiver, so neither keeps calling into
     * a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
        unregisterNetworkChanges();
    }

    /**
     * Does nothing unless a client exists and is connected. GPSSettings also calls it to release
     * the previous client before creating a new one.
     */
    public void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Called from onCreate, the connectivity receiver, the retry text and GeocoderHandler. Each
     * call reattaches every click listener and, when online, starts a new weather fetch that
     * reloads all five maps.
     */
    private void init() {
        try {
            TextView tv_no_internet = (TextView) findViewById(R.id.tv_no_internet);
            tv_no_internet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonFunctions.isConnectingToInternet(getContext()))
                        init();
                    else
                        CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), webview);
                }
            });
            // When offline it shows only the no-internet panel, starts watching for connectivity
            // and returns, so every step below waits for a later init call.
            if (!CommonFunctions.isConnectingToInternet(getContext())) {
                ll_no_internet.setVisibility(View.VISIBLE);
                ll_main.setVisibility(View.GONE);
                checkInternetConnection();
                return;
            } else {
                ll_no_internet.setVisibility(View.GONE);
                ll_main.setVisibility(View.VISIBLE);
            }
            webviewSettings(webview);
            webviewSettings(webview1);
            webviewSettings(webview2);
            webviewSettings(webview3);
            webviewSettings(webview4);
            Log.e("TAG", "1");
            new AsyncGetCityDetail().execute();
            // The labels start on the present frame until playback moves them.
            String currentDateTimeString = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
            tv_curr_time.setText(currentDateTimeString);
            tv_curr_time_text.setText(getString(R.string.right_now));
            // Starting play schedules runnable once for each frame from displayed_webview through
            // the present, 2000 ms apart. From index 0 that is five posts at 0, 2000, 4000, 6000
            // and 8000 ms. From index 2 it is three posts at 0, 2000 and 4000 ms, showing 18 h, 24
            // h and the present. The first post always gets 0, because time only grows after a
            // frame has been scheduled.
            img_play_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!is_play) {
                        is_play = true;
                        boolean is_playing = false;
                        int time = 0;
                        if (displayed_webview == 0) {
                            handler.postDelayed(runnable, time);
                            is_playing = true;
                        }
                        if (displayed_webview <= 1) {
                            if (is_playing) {
                                time = time + 2000;
                            }
                            handler.postDelayed(runnable, time);
                            is_playing = true;
                        }
                        if (displayed_webview <= 2) {
                            if (is_playing)
                                time = time + 2000;
                            handler.postDelayed(runnable, time);
                            is_playing = true;
                        }
                        if (displayed_webview <= 3) {
                            if (is_playing)
                                time = time + 2000;
                            handler.postDelayed(runnable, time);
                            is_playing = true;
                        }
                        if (displayed_webview <= 4) {
                            if (is_playing)
                                time = time + 2000;
                            handler.postDelayed(runnable, time);
                        }
                    } else {
                        // Pausing removes every pending run. displayed_webview keeps its value, so
                        // the next play continues from the frame that was due next.
                        is_play = false;
                        handler.removeCallbacks(runnable);
                        img_play_pause.setImageResource(R.drawable.play);
                    }
                }
            });
            seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            // Consumes every touch so the user cannot drag the bar; only runnable sets its
            // progress.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            img_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Shares at once for subscribers or when no interstitial is ready.
                        // Otherwise the share waits for onAdClosed.
                        if (appPrefs.isSubscribed() || !interstitial.isLoaded()) {
                            downloadImage();
                        } else {
                            is_share = true;
                            is_show_interstitial_ad = true;
                            interstitial.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            img_zoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Set before the checks so the reloads below open no progress dialog; it
                        // stays set until some page finishes.
                        is_zoom = true;
                        if (!CommonFunctions.isConnectingToInternet(getContext())) {
                            CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), img_bookmark);
                            return;
                        }
                        // Each zoom click counts toward an interstitial. Unsubscribed users see
                        // one on the fourth or later click when an ad is loaded, and the count
                        // restarts at 0. If no ad is ready the count keeps rising, so the next
                        // click with a loaded ad shows one. The zoom reload runs in either case.
                        if (appPrefs.isAllowPermission()) {
                            appPrefs.setZoomAdCount(appPrefs.getZoomAdCount() + 1);
                            if (!appPrefs.isSubscribed() && appPrefs.getZoomAdCount() >= 4 && interstitial.isLoaded()) {
                                appPrefs.setZoomAdCount(0);
                                is_show_interstitial_ad = true;
                                interstitial.show();
                            }
                            String city = appPrefs.getCity();
                            // Only visible map views are reloaded, at fixed zoom 10 and with their
                            // own frame index in the URL.
                            if (webview.getVisibility() == View.VISIBLE) {
                                String url = getString(R.string.url) + appPrefs.getLatitude() + "," + appPrefs.getLongitude() + ",10," + city + "," + curr_temperature + "," + appPrefs.getUnitOfTemperature() + ",0," + appPrefs.getOverlayText();
                                loadURL(webview, url);
                            }
                            if (webview1.getVisibility() == View.VISIBLE) {
                                String url = getString(R.string.url) + appPrefs.getLatitude() + "," + appPrefs.getLongitude() + ",10," + city + "," + curr_temperature + "," + appPrefs.getUnitOfTemperature() + ",1," + appPrefs.getOverlayText();
                                loadURL(webview1, url);
                            }
                            if (webview2.getVisibility() == View.VISIBLE) {
                                String url = getString(R.string.url) + appPrefs.getLatitude() + "," + appPrefs.getLongitude() + ",10," + city + "," + curr_temperature + "," + appPrefs.getUnitOfTemperature() + ",2," + appPrefs.getOverlayText();
                                loadURL(webview2, url);
                            }
                            if (webview3.getVisibility() == View.VISIBLE) {
                                String url = getString(R.string.url) + appPrefs.getLatitude() + "," + appPrefs.getLongitude() + ",10," + city + "," + curr_temperature + "," + appPrefs.getUnitOfTemperature() + ",3," + appPrefs.getOverlayText();
                                loadURL(webview3, url);
                            }
                            if (webview4.getVisibility() == View.VISIBLE) {
                                String url = getString(R.string.url) + appPrefs.getLatitude() + "," + appPrefs.getLongitude() + ",10," + city + "," + curr_temperature + "," + appPrefs.getUnitOfTemperature() + ",4," + appPrefs.getOverlayText();
                                loadURL(webview4, url);
                            }
                        } else {
                            // Without stored location consent, permissions are requested when they
                            // are not held; if they are held, nothing happens here.
                            if (!CommonFunctions.hasPermissions(getActivity().getApplicationContext(), PERMISSIONS_LIST)) {
                                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_LIST, PERMISSIONS_REQUEST_CODE_LOCATION);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            img_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Subscribers reach settings. Others go to the premium screen, whose OK
                        // result is handled like a return from the locations screen.
                        if (appPrefs.isSubscribed()) {
                            Intent i = new Intent(getApplicationContext(), ActivitySettings.class);
                            startActivityForResult(i, INTENT_SETTING_CODE);
                            overridePendingTransition(R.anim.anim1, R.anim.anim2);
                        } else {
                            Intent i = new Intent(getApplicationContext(), ActivityPremium.class);
                            startActivityForResult(i, INTENT_LOCATION_REQUEST_CODE);
                            overridePendingTransition(R.anim.anim1, R.anim.anim2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            img_bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!CommonFunctions.isConnectingToInternet(getContext())) {
                            CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), img_bookmark);
                            return;
                        }
                        // Locations and premium share INTENT_LOCATION_REQUEST_CODE, so an OK
                        // result from either refetches the weather.
                        if (appPrefs.isSubscribed()) {
                            Intent i = new Intent(getApplicationContext(), ActivityLocations.class);
                            startActivityForResult(i, INTENT_LOCATION_REQUEST_CODE);
                            overridePendingTransition(R.anim.anim1, R.anim.anim2);
                        } else {
                            Intent i = new Intent(getApplicationContext(), ActivityPremium.class);
                            startActivityForResult(i, INTENT_LOCATION_REQUEST_CODE);
                            overridePendingTransition(R.anim.anim1, R.anim.anim2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            img_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Set first so onAdClosed, and later onLocationChanged, know a location
                        // lookup is pending.
                        is_location_clicked = true;
                        // Same every-fourth-click interstitial rule as zoom. When the ad is shown,
                        // GPSSettings runs from onAdClosed instead of here.
                        appPrefs.setGPSCurrLocationAdCount(appPrefs.getGPSCurrLocationAdCount() + 1);
                        if (!appPrefs.isSubscribed() && appPrefs.getGPSCurrLocationAdCount() >= 4 && interstitial.isLoaded()) {
                            appPrefs.setGPSCurrLocationAdCount(0);
                            is_show_interstitial_ad = true;
                            interstitial.show();
                        } else if (!CommonFunctions.isConnectingToInternet(getContext()))
                            CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), img_bookmark);
                        else
                            GPSSettings();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps navigation inside the map views and drives the shared progress dialog.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to this host open the city detail screen instead of loading, and every other
            // URL loads in the same view. Returning true in all cases means the WebView never
            // handles a link on its own.
            if (url.contains("www.radar-vendor.example")) {
                if (appPrefs.isAllowPermission()) {
                    if (CommonFunctions.isConnectingToInternet(getContext())) {
                        // With no valid city the tap does nothing. Otherwise the city-detail
                        // counter follows the same fourth-time interstitial rule, and
                        // is_city_weather makes onAdClosed open the screen after the ad.
                        if (appPrefs.isValidCity()) {
                            appPrefs.setCityWeatherDetailAdCount(appPrefs.getCityWeatherDetailAdCount() + 1);
                            if (!appPrefs.isSubscribed() && (appPrefs.getCityWeatherDetailAdCount() >= 4) && interstitial.isLoaded()) {
                                is_city_weather = true;
                                appPrefs.setCityWeatherDetailAdCount(0);
                                is_show_interstitial_ad = true;
                                interstitial.show();
                            } else {
                                Intent i = new Intent(getApplicationContext(), ActivityCityWeatherDetails.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.anim1, R.anim.anim2);
                            }
                        }
                    } else
                        CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), webview);
                } else
                    CommonFunctions.Snackbar(getString(R.string.err_gps_permission_denied), webview);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // All five views share one dialog, so any page start shows it and the first page to
            // finish dismisses it.
            if (!is_zoom)
                prDialog.show();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears is_zoom on the first page finish, so later loads show the dialog again.
            is_zoom = false;
            if (prDialog != null)
                try {
                    prDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }


    //---------------------- Location Related Methods ----------------------------
    private void GPSSettings() {
        try {
            // Without permissions it asks for them and stops. onRequestPermissionsResult calls
            // this method again once they are granted.
            if (!CommonFunctions.hasPermissions(getActivity().getApplicationContext(), PERMISSIONS_LIST)) {
                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_LIST, PERMISSIONS_REQUEST_CODE_LOCATION);
                return;
            }
            // The previous client is released before it is replaced.
            stopLocationUpdates();
            // Connecting leads to onConnected, which reads the location.
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            if (mGoogleApiClient != null)
                mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the coordinates, marks location consent as given and clears the pending-lookup flag,
     * then asks the geocoder for an address; GeocoderHandler receives the answer. Coordinates that
     * do not parse as numbers end the method after the stored values are already written.
     */
    private void getCityInfoFromLatLng(String lat, String lng) {
        try {
            appPrefs.setAllowPermission(true);
            is_location_clicked = false;
            appPrefs.setLatitude(lat);
            appPrefs.setLongitude(lng);
            GeocodingLocation locationAddress = new GeocodingLocation();
            locationAddress.getAddressFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), getActivity().getApplicationContext(), new GeocoderHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Uses the last known location when there is one. Otherwise it marks a lookup as pending and
     * requests live updates, which arrive in onLocationChanged.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Either fine or coarse permission is enough to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLocation != null) {
            appPrefs.setValidCity(true);
            appPrefs.setLatitude(String.valueOf(mLocation.getLatitude()));
            appPrefs.setLongitude(String.valueOf(mLocation.getLongitude()));
            getCityInfoFromLatLng(appPrefs.getLatitude(), appPrefs.getLongitude());
        } else {
            is_location_clicked = true;
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Accepts only the first fix after a pending lookup; clearing is_location_clicked and stopping
     * updates keeps later fixes from geocoding again.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null && is_location_clicked) {
            is_location_clicked = false;
            appPrefs.setValidCity(true);
            appPrefs.setLatitude(String.valueOf(location.getLatitude()));
            appPrefs.setLongitude(String.valueOf(location.getLongitude()));
            stopLocationUpdates();
            getCityInfoFromLatLng(appPrefs.getLatitude(), appPrefs.getLongitude());
        }
    }

    /**
     * Asks for high-accuracy fixes every 1000 ms, at most one per 1000 ms, then checks device
     * settings and subscribes in openRationaleDialog.
     */
    protected void startLocationUpdates() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        openRationaleDialog();
    }

    // To open GPS option if permission already allowed
    private void openRationaleDialog() {
        try {
            // Checks the device location settings against the request. When they must change, the
            // system dialog opens with request code 1000 and its answer arrives in
            // onActivityResult; success and unavailable settings need no action here.
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    final LocationSettingsStates state = result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(getActivity(), 1000);
                            } catch (IntentSender.SendIntentException e) {

                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            break;
                    }
                }
            });
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
            // Updates are requested right away, without waiting for the settings check, which
            // completes asynchronously.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //---------------------- End - Location Related Methods ----------------------------


    @Override
    protected void onResume() {
        // Counts resumes toward a premium prompt for unsubscribed users. A resume caused by
        // closing an interstitial only clears is_show_interstitial_ad, and every other online
        // resume adds one. At 10 the count resets and the premium screen opens after 1200 ms:
        // counts 8 and 9 do nothing, and the next resume reaches 10 and opens it.
        if (CommonFunctions.isConnectingToInternet(getContext()) && appPrefs != null) {
            if (!appPrefs.isSubscribed()) {
                if (is_show_interstitial_ad) {
                    is_show_interstitial_ad = false;
                } else {
                    appPrefs.setDisplayAdCount(appPrefs.getDisplayAdCount() + 1);
                    if (appPrefs.getDisplayAdCount() >= 10) {
                        appPrefs.setDisplayAdCount(0);
                        try{
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent(getApplicationContext(), ActivityPremium.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.anim1, R.anim.anim2);
                                }
                            }, 1200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Covers users who were subscribed at creation and no longer are, since onCreate
                // skipped cacheAds for them.
                if (!is_already_cache_ads)
                    cacheAds();
            } else {
                // Subscribers get the banner hidden.
                CommonFunctions.closeViewWithAnimation(adView, 400);
            }

        }
        super.onResume();
    }

    // ---------------------- Before Async Task ---------------------------------
    private class AsyncGetCityDetail extends AsyncTask<Void, Void, Void> {
        private URL myUrl;
        private URLConnection urlConnection;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                prDialog.setMessage("Please wait ...");
                prDialog.show();
                try {
                    // The city is URL-encoded, while the country code is appended after a comma as
                    // stored.
                    String city = URLEncoder.encode(appPrefs.getCity(), "utf-8");
                    String url = getString(R.string.url_city_data) + "q=" + city + "," + appPrefs.getCountryCode() + "&appid=" + Constants.OPEN_WEATHER_APPID;
                    Log.e("TAG", "URL : " + getString(R.string.url_city_data) + "q=" + city + "," + appPrefs.getCountryCode());
                    myUrl = new URL(url);
                    // Only creates the connection object; the network read happens in
                    // doInBackground, off the main thread. If anything here fails, urlConnection
                    // stays null and doInBackground leaves response null.
                    urlConnection = myUrl.openConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                response = CommonFunctions.convertStreamToString(urlConnection.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Only a non-empty JSON reply with a main object changes the temperature. The
                // value of main.temp is converted by CommonFunctions into the text used in the
                // URLs.
                if (response != null && response.length() > 0) {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.has("main")) {
                        JSONObject jmain = jobj.getJSONObject("main");
                        if (jmain != null)
                            curr_temperature = CommonFunctions.returnCurrSelectedTemperatureValue(jmain.getString("temp"), getContext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a failed fetch, using the previous curr_temperature.
            loadURLs();
        }
    }
    // ---------------------- After Async Task ---------------------------------


    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String cityname;
            // Only message code 1 is handled; others are ignored. An empty or missing city name
            // falls back to the stored country, and zoom 10 is set before init so the reload that
            // follows uses it.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    cityname = bundle.getString("city_name");
                    if (cityname != null && cityname.length() > 0)
                        appPrefs.setCity(cityname);
                    else
                        appPrefs.setCity(appPrefs.getCountry());
                    zoom_level = 10;
                    init();
                    break;
            }
        }
    }

    /**
     * Builds one URL per view as base plus latitude, longitude, zoom, city, temperature, unit,
     * frame and overlay, separated by commas, with frame 0 to 4 matching webview to webview4. With
     * zoom 5, the URL for webview2 carries 5, then city, temperature and unit, then frame 2 and
     * the overlay text.
     */
    private void loadURLs() {
        try {
            String city = appPrefs.getCity();
            // Without location consent or a valid city, the country name is used instead.
            if (!appPrefs.isAllowPermission() || !appPrefs.isValidCity())
                city = appPrefs.getCountry();
            String url = getString(R.string.url) + appPrefs.getLatitude() + "," + appPrefs.getLongitude() + "," + zoom_level + "," + city + "," + curr_temperature + "," + appPrefs.getUnitOfTemperature() + ",0," + appPrefs.getOverlayText();
            loadURL(webview, url);
            String url1 = getString(R.string.url) + appPrefs.getLatitude() + "," + appPrefs.getLongitude() + "," + zoom_level + "," + city + "," + curr_temperature + "," + appPrefs.getUnitOfTemperature() + ",1," + appPrefs.getOverlayText();
            loadURL(webview1, url1);
            String url2 = getString(R.string.url) + appPrefs.getLatitude() + "," + appPrefs.getLongitude() + "," + zoom_level + "," + city + "," + curr_temperature + "," + appPrefs.getUnitOfTemperature() + ",2," + appPrefs.getOverlayText();
            loadURL(webview2, url2);
            String url3 = getString(R.string.url) + appPrefs.getLatitude() + "," + appPrefs.getLongitude() + "," + zoom_level + "," + city + "," + curr_temperature + "," + appPrefs.getUnitOfTemperature() + ",3," + appPrefs.getOverlayText();
            loadURL(webview3, url3);
            String url4 = getString(R.string.url) + appPrefs.getLatitude() + "," + appPrefs.getLongitude() + "," + zoom_level + "," + city + "," + curr_temperature + "," + appPrefs.getUnitOfTemperature() + ",4," + appPrefs.getOverlayText();
            loadURL(webview4, url4);
            CommonFunctions.updateWidgetData(getContext());
            // Back to the default after one use, so the raised zoom from GeocoderHandler applies
            // only to the load that follows a location fix.
            zoom_level = 5;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the load with a snackbar when offline. loadURLs calls this five times, so one offline
     * moment can show the snackbar for each view.
     */
    private void loadURL(WebView webView, String url) {
        try {
            if (!CommonFunctions.isConnectingToInternet(getContext())) {
                CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), img_bookmark);
                return;
            }
            webView.loadUrl(url);
            // Sets a fresh client after each load, replacing the one from webviewSettings.
            webView.setWebViewClient(new MyWebViewClient());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures webview, the present-time map, into a JPEG file from CommonFunctions.createFileName
     * and offers it through the share chooser as a file Uri. Any failure is logged and no chooser
     * appears.
     */
    private void downloadImage() {
        try {
            webview.setDrawingCacheEnabled(true);
            webview.buildDrawingCache();
            File tempFile = CommonFunctions.createFileName(getContext(), "Image", ".jpg", true);
            Bitmap bmp = Bitmap.createBitmap(webview.getDrawingCache());
            OutputStream fos = new FileOutputStream(tempFile);
            // Quality 100 keeps the most detail at the largest file size.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, "Share image via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides from the permissions actually held, not from grantResults. On success it resumes the
     * matching action: the download for storage, GPSSettings for location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE_DOWNLOAD:
                if (!CommonFunctions.hasPermissions(getActivity().getApplicationContext(), PERMISSIONS_LIST_DOWNLOAD)) {
                    CommonFunctions.Snackbar(getString(R.string.err_gps_permission_denied), webview);
                    return;
                } else {
                    downloadImage();
                }
                break;
            case PERMISSIONS_REQUEST_CODE_LOCATION:
                if (!CommonFunctions.hasPermissions(getActivity().getApplicationContext(), PERMISSIONS_LIST)) {
                    CommonFunctions.Snackbar(getString(R.string.err_gps_permission_denied), img_bookmark);
                    return;
                } else {
                    GPSSettings();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A RESULT_OK from any of these screens starts a new fetch and map reload using the stored
        // preferences.
        if (requestCode == INTENT_SETTING_CODE && resultCode == Activity.RESULT_OK) {
            if (CommonFunctions.isConnectingToInternet(getContext()))
                new AsyncGetCityDetail().execute();
            else
                CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), webview);

        }
        if (requestCode == INTENT_LOCATION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (CommonFunctions.isConnectingToInternet(getContext()))
                new AsyncGetCityDetail().execute();
            else
                CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), webview);
        }
        // The location settings dialog from openRationaleDialog came back with the settings
        // changed.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (CommonFunctions.isConnectingToInternet(getContext())) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Reads the last location from the client built by GPSSettings. When none exists
                // yet, the dialog stays up while onLocationChanged waits for the updates requested
                // in openRationaleDialog.
                mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (mLocation != null) {
                    is_location_clicked = false;
                    appPrefs.setValidCity(true);
                    appPrefs.setLatitude(String.valueOf(mLocation.getLatitude()));
                    appPrefs.setLongitude(String.valueOf(mLocation.getLongitude()));
                    getCityInfoFromLatLng(appPrefs.getLatitude(), appPrefs.getLongitude());
                } else {
                    prDialog.show();
                }
            } else
                CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), webview);
        }
    }

    /**
     * Reapplies the keep-screen-on behaviour on every touch or key event.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        try {
            new CommonFunctions().keepScreenOn(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return the activity from inside anonymous listeners, where this would refer to the listener
     * object.
     */
    private Activity getActivity() {
        return ActivityWeather.this;
    }

    private Context getContext() {
        return ActivityWeather.this;
    }
}
