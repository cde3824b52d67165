package com.sydanex.weatherradarforecast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydanex.weatherradarforecast.common.AppPreference;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: the local service stand-in, waiting for the app's AsyncTasks, a stored place. */
class TestSupport {

    /** stubs/server/WeatherServer (default package, so reached by name) on the port the URL strings name. */
    static void startServer() throws Exception {
        Class.forName("WeatherServer").getMethod("start", int.class).invoke(null, 8089);
    }

    /** Moves the service's clock to this UTC second of the current day; null puts it back. */
    static void serverClockAt(Integer utcSecond) {
        if (utcSecond == null)
            System.clearProperty("weatherserver.clockShift");
        else
            System.setProperty("weatherserver.clockShift", String.valueOf(utcSecond - Math.floorMod(System.currentTimeMillis() / 1000, 86400)));
    }

    /** Runs the main looper until the condition holds; the tasks' network reads run on their own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached");
            Thread.sleep(20);
        }
    }

    /** The current place, as ActivityAddLocation stores it. */
    static AppPreference storePlace(String city, String code, String country, String lat, String lng) {
        AppPreference appPrefs = new AppPreference(RuntimeEnvironment.getApplication());
        appPrefs.setFirstTimeUser(false);
        appPrefs.setAllowPermission(true);
        appPrefs.setValidCity(true);
        appPrefs.setCity(city);
        appPrefs.setCountryCode(code);
        appPrefs.setCountry(country);
        appPrefs.setLatitude(lat);
        appPrefs.setLongitude(lng);
        return appPrefs;
    }
}
