/*
 * Checks ActivityCityWeatherDetails against the local weather server on port 8089. fetch reads the
 * same JSON the app reads, c and day turn it into Celsius and UTC dates, and todayRange and
 * expected rebuild the strings the screen should show. The server's answer can change between two
 * requests, so most tests compute the expectation before and after opening the screen and accept
 * either one through assertOneOf. Each test stores its place with TestSupport.storePlace first,
 * then opens the activity and waits for the scroll view.
 */
package com.sydanex.weatherradarforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sydanex.weatherradarforecast.common.AppPreference;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** City weather details (job 8) and the weather alerts it schedules (job 9). */
@RunWith(RobolectricTestRunner.class)
public class CityDetailsTest {
    /**
     * The six label ids of one weather slot block; the same ids are looked up both in the header
     * and inside a forecast row.
     */
    static final int[] LBL = {R.id.tv_city_weather_lbl1, R.id.tv_city_weather_lbl2, R.id.tv_city_weather_lbl3,
            R.id.tv_city_weather_lbl4, R.id.tv_city_weather_lbl5, R.id.tv_city_weather_lbl6};

    /** The service's answer for "current" (weather) or "forecast", as the app asks for it. */
    static JSONObject fetch(String what, String q) throws Exception {
        TestSupport.startServer();
        // The "\\A" delimiter makes next() return the whole response body as one token.
        try (Scanner s = new Scanner(new URL("http://localhost:8089/data/2.5/" + what + "?q=" + q + "&appid=x").openStream(), "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Kelvin to whole degrees Celsius. */
    static long c(JSONObject o, String key) throws Exception {
        // Math.round rounds halves up: 272.65 K gives -0.5 and rounds to 0, while 273.65 K gives
        // 0.5 and rounds to 1.
        return Math.round(o.getJSONObject("main").getDouble(key) - 273.15);
    }

    /** The current reading's UTC day, "yyyy-MM-dd". */
    static String day(JSONObject now) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // dt is in epoch seconds, so it is multiplied by 1000 for Date; the multiply is done in
        // long.
        return f.format(new Date(now.getLong("dt") * 1000));
    }

    /** "max|min" for the current reading's UTC day: the current temperature, widened by the leading run of forecast entries. */
    static String todayRange(JSONObject now, JSONObject fc) throws Exception {
        String day = day(now);
        JSONArray l = fc.getJSONArray("list");
        // max and min are floats, so any value taken from the loop prints with a decimal, as
        // "5.0".
        float max = c(now, "temp"), min = max;
        // The loop stops at the first entry from a later day, so only the leading run of today's
        // entries counts.
        for (int i = 0; i < l.length() && l.getJSONObject(i).getString("dt_txt").startsWith(day); i++) {
            long hi = c(l.getJSONObject(i), "temp_max"), lo = c(l.getJSONObject(i), "temp_min");
            // At i == 0 the first entry replaces the current temperature outright; the current
            // reading comes back only through the comparison after the loop.
            if (i == 0 || hi > max) max = hi;
            if (i == 0 || lo < min) min = lo;
        }
        long t = c(now, "temp");
        // Example: t = 3 and entries with highs 5 and 6 and lows 2 and 1 give "6.0°C|1.0°C"; t = 7
        // gives "7°C|1.0°C"; with no entry for today both sides are t as a float, "3.0°C|3.0°C".
        return (t > max ? t + "" : String.valueOf(max)) + "°C|" + (t < min ? t + "" : String.valueOf(min)) + "°C";
    }

    static void assertOneOf(Object actual, Object a, Object b) {
        // Passes when actual equals b; otherwise actual must equal a, and a failure reports a as
        // the expected value.
        if (!actual.equals(b)) assertEquals(a, actual);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The details screen's views, once both requests have been shown. */
    static View open() throws Exception {
        TestSupport.startServer();
        // The decor view is returned so text() can search it the same way as a forecast row.
        View a = Robolectric.buildActivity(ActivityCityWeatherDetails.class).setup().get().getWindow().getDecorView();
        TestSupport.waitFor(() -> a.findViewById(R.id.scrl_city_weather).getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void detailsShowCurrentConditionsForecastAndSlotsInStoredOrder() throws Exception {
        // This stored order is expected to put the six labels of `order` below, in that order, in
        // the header and in the first forecast row.
        TestSupport.storePlace("London", "GB", "United Kingdom", "51.5074", "-0.1278").setDataPositions("5,6,1,2,3,4,7,8");
        // Read before opening; the screen may show either this reading or the one fetched
        // afterwards.
        long before = c(fetch("weather", "London,GB"), "temp");
        View a = open();
        assertOneOf(text(a, R.id.tv_celcius), before + "°C", c(fetch("weather", "London,GB"), "temp") + "°C");
        assertEquals("Mist", text(a, R.id.tv_weather_text));
        assertTrue(text(a, R.id.tv_max_temp).startsWith("Max ") && text(a, R.id.tv_min_temp).startsWith("Min "));
        // Eight hourly entries are expected in the 24-hour strip.
        assertEquals(8, ((LinearLayout) a.findViewById(R.id.ll_city_weather_24_hour)).getChildCount());
        View row = ((LinearLayout) a.findViewById(R.id.ll_city_weather_5_days_forecast)).getChildAt(0);
        String[] order = {"Humidity", "Pressure", "Wind", "Feels like", "Precipitation", "Dew point"};
        for (int i = 0; i < 6; i++) {
            assertEquals(order[i], text(a, LBL[i]));
            assertEquals(order[i], text(row, LBL[i]));
        }
        View sub = row.findViewById(R.id.ll_inflate_sub);
        row.findViewById(R.id.ll_inflate_open_sub).performClick();
        // idle runs the tasks the click posted before the visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sub.getVisibility());
        row.findViewById(R.id.ll_inflate_open_sub).performClick();
        // idleFor advances the main looper clock one second and runs tasks posted with delays up
        // to then, which a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, sub.getVisibility());
    }

    /** Header range: today's entries (sub-zero Moscow); one row per UTC day after today with that day's max/min. */
    static String expected(JSONObject now, JSONObject fc) throws Exception {
        String[] r = todayRange(now, fc).split("\\|");
        StringBuilder b = new StringBuilder("Max " + r[0] + " Min " + r[1]);
        // LinkedHashMap keeps the days in the order they first appear in the list, which is the
        // order the rows are expected in.
        Map<String, List<long[]>> days = new LinkedHashMap<>();
        JSONArray l = fc.getJSONArray("list");
        for (int i = 0; i < l.length(); i++) {
            JSONObject e = l.getJSONObject(i);
            // The day key is the date part of dt_txt, the "yyyy-MM-dd" before the space.
            days.computeIfAbsent(e.getString("dt_txt").split(" ")[0], k -> new ArrayList<>()).add(new long[]{c(e, "temp_max"), c(e, "temp_min")});
        }
        // Today's entries already fed the header through todayRange, so today gets no row of its
        // own.
        days.remove(day(now));
        for (List<long[]> d : days.values()) {
            long max = d.get(0)[0], min = d.get(0)[1];
            for (long[] e : d) { max = Math.max(max, e[0]); min = Math.min(min, e[1]); }
            // Example: entries (5, 1) and (7, 2) give "7.0°C 1.0°C", while a lone entry (5, 1)
            // gives "5°C 1°C", because days with several entries are printed as floats.
            b.append(d.size() == 1 ? "\n" + max + "°C " + min + "°C" : "\n" + (float) max + "°C " + (float) min + "°C");
        }
        return b.toString();
    }

    /** Now, and at 22:30 UTC, when the forecast starts tomorrow: the header is the current reading and tomorrow keeps its row. */
    @Test
    public void rulesHeaderRangeAndOneRowPerLaterDay() throws Exception {
        TestSupport.storePlace("Moscow", "RU", "Russia", "55.7558", "37.6173");
        try {
            // null means the current time; 22 * 3600 + 1800 = 81000 seconds into the day, which is
            // 22:30.
            for (Integer at : new Integer[]{null, 22 * 3600 + 1800}) {
                TestSupport.serverClockAt(at);
                // Built from fresh requests on each pass, so the expectation follows the clock
                // just set.
                String before = expected(fetch("weather", "Moscow,RU"), fetch("forecast", "Moscow,RU"));
                View a = open();
                StringBuilder shown = new StringBuilder(text(a, R.id.tv_max_temp) + " " + text(a, R.id.tv_min_temp));
                LinearLayout rows = a.findViewById(R.id.ll_city_weather_5_days_forecast);
                for (int i = 0; i < rows.getChildCount(); i++)
                    shown.append("\n" + text(rows.getChildAt(i), R.id.tv_inflate_max_temp) + " " + text(rows.getChildAt(i), R.id.tv_inflate_min_temp));
                assertOneOf(shown.toString(), before, expected(fetch("weather", "Moscow,RU"), fetch("forecast", "Moscow,RU")));
                // The heading is expected to count the rows actually shown, not a fixed five.
                assertEquals(rows.getChildCount() + " Days Forecast", text(a, R.id.tv_lbl_city_weather_5_day_forecast));
            }
        } finally {
            // Reset in finally so a failure does not leave later tests on the shifted clock.
            TestSupport.serverClockAt(null);
        }
    }

    @Test
    public void offlineShowsNoConnectionMessageAndCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityCityWeatherDetails a = Robolectric.buildActivity(ActivityCityWeatherDetails.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // The no-connection text is read from the snackbar's text view inside the activity's own
        // layout.
        assertEquals(a.getString(R.string.err_no_internet_connection), ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void unknownCityShowsNoCityDialogWhoseOkCloses() throws Exception {
        // "XX" at 0,0 is a place the server is expected not to know.
        TestSupport.storePlace("Nowhere", "XX", "Nowhere", "0", "0");
        TestSupport.startServer();
        ActivityCityWeatherDetails a = Robolectric.buildActivity(ActivityCityWeatherDetails.class).setup().get();
        // Waits until the activity shows its MaterialDialog after the request fails to find the
        // city.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No city found", d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void rainAlertSchedulesOneAlarmPerRainyEntryThatPostsNotification() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppPreference prefs = TestSupport.storePlace("Mumbai", "IN", "India", "19.0760", "72.8777");
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // With alerts off, opening the screen must schedule nothing; the first hourly slot is also
        // expected to read 18 mm.
        assertEquals("18 mm", text(((LinearLayout) open().findViewById(R.id.ll_city_weather_24_hour)).getChildAt(0), R.id.tv_inflate_precipitation));
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());

        // Turning rain alerts on before the second open is what makes the app schedule alarms.
        prefs.setNotifyRain(true);
        Set<Long> before = alarmTimes(fetch("forecast", "Mumbai,IN"));
        open();
        Set<Long> times = new HashSet<>();
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
            times.add(alarm.triggerAtTime);
        // Forty alarms whose trigger times equal every forecast entry's time mean one alarm per
        // entry of this forecast.
        assertEquals(40, shadowOf(am).getScheduledAlarms().size());
        assertOneOf(times, before, alarmTimes(fetch("forecast", "Mumbai,IN")));

        // The first alarm's saved broadcast is sent directly instead of advancing time;
        // AlarmReceiver handles it and posts the notification.
        ctx.sendBroadcast(shadowOf(shadowOf(am).getScheduledAlarms().get(0).operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Rain", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Heavy Intensity Rain expected", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    static Set<Long> alarmTimes(JSONObject fc) throws Exception {
        Set<Long> s = new HashSet<>();
        for (int i = 0; i < fc.getJSONArray("list").length(); i++)
            s.add(fc.getJSONArray("list").getJSONObject(i).getLong("dt") * 1000);
        return s;
    }
}
