/*
 * Robolectric tests that drive ActivityWeather against a local HTTP server on port 8089 and check
 * the URL each of its five WebViews was last asked to load. Before each test, setUp starts the
 * server and stores London as the current place, so every frame URL is expected to carry London's
 * coordinates. Most tests follow the same path: startRadar builds the activity and pumps the main
 * looper until the frames are loaded, then assertFrames splits each URL into prefix, temperature
 * and suffix. The play/pause and zoom tests then advance the looper's virtual clock and read the
 * seek bar, the frame visibilities and the time label.
 */
package com.sydanex.weatherradarforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydanex.weatherradarforecast.common.AppPreference;

import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Radar screen jobs: the five frames, the offline panel, play/pause and zoom. */
@RunWith(RobolectricTestRunner.class)
public class RadarScreenTest {
    /**
     * The index in this array is the frame number the tests use: frame i is expected to carry
     * ",i," in its URL and to be the only visible frame at play step i.
     */
    static final int[] FRAMES = {R.id.main_webview, R.id.main_webview1, R.id.main_webview2, R.id.main_webview3, R.id.main_webview4};
    private AppPreference prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        prefs = TestSupport.storePlace("London", "GB", "United Kingdom", "51.5074", "-0.1278");
    }

    /**
     * Reads Robolectric's record of the last URL passed to loadUrl on that WebView; null means the
     * frame was never loaded.
     */
    static String frame(Activity a, int i) {
        return shadowOf((WebView) a.findViewById(FRAMES[i])).getLastLoadedUrl();
    }

    /** The server's current temperature for the place, in whole °C, as the app should show it. */
    static String celsius(String query) throws Exception {
        // The expected value comes from the same server the app queries rather than from a
        // constant; the "\\A" delimiter makes next() return the whole response body.
        try (Scanner s = new Scanner(new URL("http://localhost:8089/data/2.5/weather?q=" + query + "&appid=x").openStream(), "UTF-8")) {
            double k = new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("main").getDouble("temp");
            // Converts Kelvin to whole Celsius, for example 288.4 K gives 15.25, which rounds to
            // "15".
            return String.valueOf(Math.round(k - 273.15));
        }
    }

    static ActivityWeather startRadar() throws Exception {
        ActivityWeather a = Robolectric.buildActivity(ActivityWeather.class).setup().get();
        // A URL on frame 4, the last frame, is taken as the sign that loading has finished;
        // waitFor keeps pumping the looper while the app's network reads complete on other
        // threads.
        TestSupport.waitFor(() -> frame(a, 4) != null);
        return a;
    }

    /** Asserts all five frames show place p ("lat,lng,zoom,city") with one of the fetched temperatures. */
    static void assertFrames(Activity a, String p, String overlay, String... temps) {
        for (int i = 0; i < 5; i++) {
            // The expected layout is server, place, zoom and city, then the temperature, then
            // unit, frame index and overlay, for example
            // ".../radar?p=51.5074,-0.1278,5,London,15,°C,3,rain" for frame 3.
            String url = frame(a, i), head = "http://localhost:8089/radar?p=" + p + ",", tail = ",°C," + i + "," + overlay;
            assertTrue(url, url.startsWith(head) && url.endsWith(tail));
            // Whatever lies between head and tail must equal one of the given temperatures, so
            // callers pass readings taken before and after the load and tolerate a server value
            // that changes meanwhile.
            assertTrue(url, Arrays.asList(temps).contains(url.substring(head.length(), url.length() - tail.length())));
        }
    }

    @Test
    public void radarLoadsFiveFramesWithServerTemperatureAndStoredOverlay() throws Exception {
        // Only the overlay text appears in the URLs; the tail check expects "rain" at the end of
        // every frame.
        prefs.setOverlayNumber(2);
        prefs.setOverlayText("rain");
        String before = celsius("London,GB");
        ActivityWeather a = startRadar();
        assertFrames(a, "51.5074,-0.1278,5,London", "rain", before, celsius("London,GB"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_main).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void offlineShowsRetryPanelAndConnectivityBroadcastLoadsFrames() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The real network info is saved first so that it can be restored later; setting null
        // makes the activity start with no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityWeather a = Robolectric.buildActivity(ActivityWeather.class).setup().get();
        // Three virtual seconds let any work the activity has posted for that period run; the
        // frames must still be unloaded afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_internet).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_main).getVisibility());
        for (int i = 0; i < 5; i++)
            assertNull(frame(a, i));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The network is restored and then the connectivity action is sent, and the test expects
        // the activity to respond by hiding the retry panel and loading every frame.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> frame(a, 4) != null);
        // No overlay is stored in this test, so the URLs end in "wind", the default overlay.
        assertFrames(a, "51.5074,-0.1278,5,London", "wind", celsius("London,GB"), celsius("London,GB"));
        assertEquals(View.GONE, a.findViewById(R.id.ll_no_internet).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_main).getVisibility());
    }

    /** After each run: progress, the one visible frame, and the time label for that frame. */
    private static void assertStep(Activity a, int progress, int visible) {
        // Progress advances 25 per frame, so frame i sits at 25 × i, from 0 up to 100.
        assertEquals(progress, ((SeekBar) a.findViewById(R.id.seekbar)).getProgress());
        for (int i = 0; i < 5; i++)
            assertEquals("frame " + i, i == visible ? View.VISIBLE : View.GONE, a.findViewById(FRAMES[i]).getVisibility());
        String text = ((TextView) a.findViewById(R.id.tv_weather_curr_time_text)).getText().toString();
        if (visible == 0) {
            assertEquals(a.getString(R.string.right_now), text);
            return;
        }
        // Each frame is 6 hours further ahead, zero-padded to two digits: frame 1 shows "in 06 h
        // 00 m" and frame 4 shows "in 24 h 00 m".
        assertEquals(String.format("in %02d h 00 m", 6 * visible), text);
    }

    @Test
    public void playStepsEveryTwoSecondsAndPauseKeepsTheFrame() throws Exception {
        ActivityWeather a = startRadar();
        View play = a.findViewById(R.id.img_weather_play);
        // Virtual uptime is read before the press so that the wait below can be measured from that
        // moment.
        long t0 = SystemClock.uptimeMillis();
        play.performClick();
        // The press moves to frame 1 at once, without waiting for the first 2 s tick.
        shadowOf(Looper.getMainLooper()).idle();
        assertStep(a, 25, 1);
        // Frame animations move the clock a little on each idle, so the 2 s are measured from the press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 1999 - SystemClock.uptimeMillis()));
        assertStep(a, 25, 1);
        // This final millisecond reaches exactly 2000 ms after the press, when the next step fires
        // and moves from 25 to 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertStep(a, 50, 2);

        // The second press pauses playback; ten virtual seconds then pass with no step.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertStep(a, 50, 2);

        // The third press resumes and steps at once to frame 3, then one frame every 2 s.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStep(a, 75, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertStep(a, 100, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After frame 4 the next tick wraps to frame 0 with the "right now" label.
        assertStep(a, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The position holds at 0 for ten more seconds, so playback stops after wrapping rather
        // than looping.
        assertStep(a, 0, 0);
    }

    @Test
    public void zoomReloadsOnlyTheVisibleFrameAtTen() throws Exception {
        ActivityWeather a = startRadar();
        String[] before = new String[5];
        for (int i = 0; i < 5; i++)
            before[i] = frame(a, i);
        a.findViewById(R.id.img_weather_zoom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The replace matches the longitude together with the zoom field, so only the zoom changes
        // from 5 to 10 and a temperature of 5 is left untouched.
        assertEquals(before[0].replace("-0.1278,5,", "-0.1278,10,"), frame(a, 0));
        for (int i = 1; i < 5; i++)
            assertEquals(before[i], frame(a, i));
    }

    @Test
    public void zoomWithoutAllowedLocationAsksForThePermission() throws Exception {
        // With the permission flag cleared, pressing zoom requests fine location instead of
        // reloading.
        prefs.setAllowPermission(false);
        ActivityWeather a = startRadar();
        String first = frame(a, 0);
        a.findViewById(R.id.img_weather_zoom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Frame 0 keeps its old URL, which shows that no zoomed reload happened.
        assertEquals(first, frame(a, 0));
    }
}
