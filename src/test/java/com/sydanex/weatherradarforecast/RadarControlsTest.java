/*
 * Each test starts the local server and stores London, GB as the current place, then opens the
 * radar through RadarScreenTest.startRadar and presses one control. Results are read from three
 * sources: the next activity the shadow recorded, the URLs loaded into the five web views, and the
 * place fields in AppPreference. Location tests replace Geocoder with ShadowPlaces and feed fixes
 * through the shadow LocationManager, so the app's own lookup thread gets a known address.
 */
package com.sydanex.weatherradarforecast;

import static com.sydanex.weatherradarforecast.RadarScreenTest.assertFrames;
import static com.sydanex.weatherradarforecast.RadarScreenTest.celsius;
import static com.sydanex.weatherradarforecast.RadarScreenTest.frame;
import static com.sydanex.weatherradarforecast.RadarScreenTest.startRadar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydanex.weatherradarforecast.common.AppPreference;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** Radar screen buttons: share, current location, city details link, gear/bookmark, the premium nag. */
@RunWith(RobolectricTestRunner.class)
public class RadarControlsTest {
    /**
     * Fine then coarse, the exact array the activity is expected to request.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private AppPreference prefs;

    /** Robolectric's ShadowGeocoder keeps its addresses per instance; the app makes its own Geocoder on a thread. */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        /**
         * Static so the Geocoder the app creates on its own thread sees it; it is never reset, so
         * each test using the shadow sets it before starting.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Returns the same list whatever the position or max count.
            return addresses;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        prefs = TestSupport.storePlace("London", "GB", "United Kingdom", "51.5074", "-0.1278");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // getNextStartedActivity also removes the intent, so each call sees only activities
        // started since the last one; null means nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void shareSendsTheRadarAsAJpegFile() throws Exception {
        ActivityWeather a = startRadar();
        // Robolectric's WebView provider drops setFrame, so the frame never gets the size its parent gave it.
        WebView w = a.findViewById(R.id.main_webview);
        View parent = (View) w.getParent();
        // Width and height come from mRight and mBottom with left and top at 0, so these two
        // fields give the frame its parent's size for the share to draw.
        ReflectionHelpers.setField(w, "mRight", parent.getWidth());
        ReflectionHelpers.setField(w, "mBottom", parent.getHeight());
        a.findViewById(R.id.img_weather_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a file URI, so its path can be opened directly below.
        assertEquals("file", uri.getScheme());
        File file = new File(uri.getPath());
        assertTrue(file.length() > 0);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        // FF D8 is the JPEG start-of-image marker, so the file was written as JPEG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
    }

    private static Address address(String locality) {
        Address address = new Address(Locale.UK);
        // A null locality is allowed here and exercises the fallback to the country name.
        address.setLocality(locality);
        address.setCountryName("France");
        address.setCountryCode("FR");
        return address;
    }

    private static Location paris() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private static LocationManager gps() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    private void assertPlace(String city) {
        assertEquals(city, prefs.getCity());
        assertEquals("France", prefs.getCountry());
        assertEquals("FR", prefs.getCountryCode());
        // Coordinates must be stored as the exact text of the fix, "48.8566" and "2.3522".
        assertEquals("48.8566", prefs.getLatitude());
        assertEquals("2.3522", prefs.getLongitude());
        assertTrue(prefs.isAllowPermission() && prefs.isValidCity());
    }

    @Test
    @Config(shadows = ShadowPlaces.class)
    public void currentLocationFromLastFixReloadsOnceAtZoomTen() throws Exception {
        ShadowPlaces.addresses = Collections.singletonList(address("Paris"));
        // Permission is granted and a last known fix exists before the tap, so no permission
        // request is expected.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        shadowOf(gps()).setLastKnownLocation(LocationManager.GPS_PROVIDER, paris());
        ActivityWeather a = startRadar();
        String before = celsius("Paris,FR");
        a.findViewById(R.id.img_weather_location).performClick();
        // The fifth frame containing the city name marks the reload as finished.
        TestSupport.waitFor(() -> frame(a, 4).contains("Paris"));
        assertPlace("Paris");
        // After a location tap the frames use zoom 10.
        assertFrames(a, "48.8566,2.3522,10,Paris", "wind", before, celsius("Paris,FR"));

        // Tapping tv_no_internet reloads the same place at the default zoom 5.
        a.findViewById(R.id.tv_no_internet).performClick();
        TestSupport.waitFor(() -> frame(a, 4).contains("48.8566,2.3522,5,"));
        assertFrames(a, "48.8566,2.3522,5,Paris", "wind", before, celsius("Paris,FR"));
    }

    @Test
    @Config(shadows = ShadowPlaces.class)
    public void currentLocationAsksPermissionWaitsForLiveFixAndFallsBackToCountry() throws Exception {
        // No locality, so the city stored later is the country name "France".
        ShadowPlaces.addresses = Collections.singletonList(address(null));
        LocationManager lm = gps();
        ActivityWeather a = startRadar();
        a.findViewById(R.id.img_weather_location).performClick();
        idle();
        assertArrayEquals(LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // The place stays London while the permission is still pending.
        assertEquals("London", prefs.getCity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Granting is simulated by updating the shadow first and then calling the result callback
        // by hand.
        a.onRequestPermissionsResult(1002, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        String before = celsius("France,FR");
        // No last fix exists here, so the place can come only from this live update.
        shadowOf(lm).simulateLocation(paris());
        TestSupport.waitFor(() -> frame(a, 4).contains("48.8566,2.3522,10,"));
        assertPlace("France");
        assertFrames(a, "48.8566,2.3522,10,France", "wind", before, celsius("France,FR"));
    }

    @Test
    public void vendorLinkOpensCityDetailsOnlyForAValidCity() throws Exception {
        ActivityWeather a = startRadar();
        WebView view = a.findViewById(R.id.main_webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A link to the vendor host is consumed (true) and opens the details screen while the city
        // is valid.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://www.radar-vendor.example/"));
        assertEquals(ActivityCityWeatherDetails.class.getName(), started(a));

        prefs.setValidCity(false);
        // The same link with an invalid city starts nothing.
        client.shouldOverrideUrlLoading(view, "http://www.radar-vendor.example/");
        assertNull(started(a));

        // Any other URL loads into frame 0 instead of opening another screen.
        client.shouldOverrideUrlLoading(view, "http://localhost:8089/radar?p=other");
        assertEquals("http://localhost:8089/radar?p=other", frame(a, 0));
        assertNull(started(a));
    }

    private static Intent clickForResult(Activity a, int id, Class<?> expected) {
        a.findViewById(id).performClick();
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        // Returns the started intent so a result can be delivered for it later.
        return next.intent;
    }

    @Test
    public void gearAndBookmarkAreForSubscribersAndSettingsResultReloads() throws Exception {
        ActivityWeather a = startRadar();
        // Without a subscription both buttons lead to the premium offer.
        clickForResult(a, R.id.img_weather_setting, ActivityPremium.class);
        clickForResult(a, R.id.img_weather_bookmark, ActivityPremium.class);

        prefs.setSubscribed(true);
        Intent settings = clickForResult(a, R.id.img_weather_setting, ActivitySettings.class);
        clickForResult(a, R.id.img_weather_bookmark, ActivityLocations.class);

        prefs.setOverlayNumber(2);
        prefs.setOverlayText("rain");
        // The settings result makes the activity reload with the overlay values set just before.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        // Waits until the last frame's URL ends in ",4,rain", the form the new overlay is expected
        // to take.
        TestSupport.waitFor(() -> frame(a, 4).endsWith(",4,rain"));
        assertFrames(a, "51.5074,-0.1278,5,London", "rain", celsius("London,GB"), celsius("London,GB"));
    }

    @Test
    public void everyTenthResumeOpensPremiumForNonSubscribersOnly() throws Exception {
        ActivityController<ActivityWeather> controller = Robolectric.buildActivity(ActivityWeather.class).setup();
        ActivityWeather a = controller.get();
        // 9 is stored, so this resume is the tenth.
        prefs.setDisplayAdCount(9);
        controller.pause().resume();
        // Nothing starts at once; the premium screen opens only after the main looper advances 1.2
        // seconds.
        assertNull(started(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(ActivityPremium.class.getName(), started(a));
        // Opening the offer resets the counter to 0.
        assertEquals(0, prefs.getDisplayAdCount());

        prefs.setSubscribed(true);
        prefs.setDisplayAdCount(9);
        controller.pause().resume();
        // Two seconds is longer than the 1.2 second wait above, so no start here means none was
        // scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(started(a));
        // Subscribers also get the ad view hidden.
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
    }
}
