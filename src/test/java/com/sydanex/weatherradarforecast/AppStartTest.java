/*
 * Runs a first launch end to end against the local weather server. The splash screen must hand off
 * to ActivityWeather, finish itself, and leave the default place stored. The intent it started is
 * then used to build the radar activity, whose five web views are checked once the last one has
 * loaded. Finally the whole window is drawn into a bitmap; the native graphics mode is what makes
 * that drawing produce real pixels.
 */
package com.sydanex.weatherradarforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.sydanex.weatherradarforecast.common.AppPreference;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start job, as the launcher runs it. Also the README's start command: it writes the radar
 * screen to target/screenshots/radar.png and prints the five frame URLs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * The five radar web views in order, so "frame i" in the printout is FRAMES[i].
     */
    private static final int[] FRAMES = {R.id.main_webview, R.id.main_webview1, R.id.main_webview2, R.id.main_webview3, R.id.main_webview4};

    @Test
    public void freshInstallLandsOnTheRadarWithTheDefaultCountry() throws Exception {
        TestSupport.startServer();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // getNextStartedActivity returns the intent the splash started and removes it from the
        // shadow's queue.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityWeather.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        AppPreference appPrefs = new AppPreference(RuntimeEnvironment.getApplication());
        assertFalse(appPrefs.isFirstTimeUser());
        // With no place chosen, the country and the city both default to "India".
        assertEquals("India", appPrefs.getCountry());
        assertEquals("India", appPrefs.getCity());
        assertTrue(appPrefs.getLatitude().length() > 0 && appPrefs.getLongitude().length() > 0);

        // The Celsius reading for India,IN is taken once before the activity starts and once after
        // its frames load, and both go to assertFrames.
        String before = RadarScreenTest.celsius("India,IN");
        final ActivityWeather weather = Robolectric.buildActivity(ActivityWeather.class, next).setup().get();
        // Frame 4 is waited on as the last one to receive a URL.
        TestSupport.waitFor(() -> shadowOf((WebView) weather.findViewById(R.id.main_webview4)).getLastLoadedUrl() != null);
        RadarScreenTest.assertFrames(weather, appPrefs.getLatitude() + "," + appPrefs.getLongitude() + ",5,India", "wind", before, RadarScreenTest.celsius("India,IN"));
        for (int i = 0; i < FRAMES.length; i++)
            System.out.println("frame " + i + ": " + shadowOf((WebView) weather.findViewById(FRAMES[i])).getLastLoadedUrl());

        View root = weather.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out to a non-zero size;
        // ARGB_8888 keeps four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/radar.png");
        // mkdirs creates target/screenshots when it is missing, so the write below can open the
        // file.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("radar screen: " + out.getAbsolutePath());
    }
}
