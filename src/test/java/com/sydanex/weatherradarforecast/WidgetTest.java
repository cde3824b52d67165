/*
 * Robolectric tests for the home-screen AppWidget, driven through the shadow AppWidgetManager and
 * a test weather server. Most tests store a place, create a widget and wait until its data layout
 * is visible before reading its text views. Expected values are built from server answers fetched
 * just before and just after the widget draws, and either one is accepted. The max/min test runs
 * twice, the second time with the server clock moved, and always resets the clock afterwards. The
 * last test starts with no stored city and redraws the same widget through
 * CommonFunctions.updateWidgetData.
 */
package com.sydanex.weatherradarforecast;

import static com.sydanex.weatherradarforecast.CityDetailsTest.assertOneOf;
import static com.sydanex.weatherradarforecast.CityDetailsTest.c;
import static com.sydanex.weatherradarforecast.CityDetailsTest.fetch;
import static com.sydanex.weatherradarforecast.CityDetailsTest.text;
import static com.sydanex.weatherradarforecast.CityDetailsTest.todayRange;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.sydanex.weatherradarforecast.common.CommonFunctions;
import com.sydanex.weatherradarforecast.widget.AppWidget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget (job 16). */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * View ids of the six detail labels in the order the widget shows them; LBL[i] is checked
     * against order[i] in the first test.
     */
    static final int[] LBL = {R.id.tv_widget_lbl1, R.id.tv_widget_lbl2, R.id.tv_widget_lbl3, R.id.tv_widget_lbl4, R.id.tv_widget_lbl5, R.id.tv_widget_lbl6};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of the widget manager: createWidget binds a new AppWidget with the
     * given layout and returns its id, and getViewFor gives that widget's views.
     */
    final ShadowAppWidgetManager swm = shadowOf(AppWidgetManager.getInstance(app));

    /** A new widget, once it shows the weather. */
    View widget() throws Exception {
        TestSupport.startServer();
        int id = swm.createWidget(AppWidget.class, R.layout.app_widget);
        // Waits until the data layout is visible, so no text view is read while the widget may
        // still be loading.
        TestSupport.waitFor(() -> swm.getViewFor(id).findViewById(R.id.ll_widget_data).getVisibility() == View.VISIBLE);
        return swm.getViewFor(id);
    }

    @Test
    public void widgetShowsStoredCityWeatherAndOpensApp() throws Exception {
        TestSupport.storePlace("London", "GB", "United Kingdom", "51.5074", "-0.1278");
        long before = c(fetch("weather", "London,GB"), "temp");
        View v = widget();
        assertEquals("London", text(v, R.id.tv_widget_city));
        // Either the reading fetched before the widget loaded or one fetched after it is accepted,
        // because the server's answer can change in between.
        assertOneOf(text(v, R.id.tv_widget_curr_temp), before + "°C", c(fetch("weather", "London,GB"), "temp") + "°C");
        assertEquals("Mist", text(v, R.id.tv_widget_desc));
        assertEquals(true, text(v, R.id.tv_widget_max_temp).endsWith("°C") && text(v, R.id.tv_widget_min_temp).endsWith("°C"));
        String[] order = {"Wind", "Feels like", "Precipitation", "Dew point", "Humidity", "Pressure"};
        for (int i = 0; i < 6; i++)
            assertEquals(order[i], text(v, LBL[i]));
        v.findViewById(R.id.ll_widget).performClick();
        assertEquals(ActivitySplash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Max/min from the leading run of today's entries only, widened by the current reading (sub-zero Moscow); at 22:30 UTC the forecast starts tomorrow. */
    @Test
    public void rulesMaxMinFromTodaysLeadingEntries() throws Exception {
        TestSupport.storePlace("Moscow", "RU", "Russia", "55.7558", "37.6173");
        try {
            // The first pass keeps the normal clock; the second sets 22 * 3600 + 1800 = 81000
            // seconds, the 22:30 of the method's note. Each pass fetches its own expected range
            // before creating a fresh widget.
            for (Integer at : new Integer[]{null, 22 * 3600 + 1800}) {
                TestSupport.serverClockAt(at);
                String before = todayRange(fetch("weather", "Moscow,RU"), fetch("forecast", "Moscow,RU"));
                View v = widget();
                // Max and min are joined with a bar and compared as one string, so both must match
                // the same expected pair.
                assertOneOf(text(v, R.id.tv_widget_max_temp) + "|" + text(v, R.id.tv_widget_min_temp), before,
                        todayRange(fetch("weather", "Moscow,RU"), fetch("forecast", "Moscow,RU")));
            }
        } finally {
            // Runs even when an assertion fails, so later tests see the normal clock.
            TestSupport.serverClockAt(null);
        }
    }

    /** No city: the "no city" text; updateWidgetData then redraws that widget for a stored city in the stored unit. */
    @Test
    public void noCityTextThenUpdateWidgetDataRedrawsInStoredUnit() throws Exception {
        int id = swm.createWidget(AppWidget.class, R.layout.app_widget);
        assertEquals("No city selected", text(swm.getViewFor(id), R.id.tv_widget_loading_data));
        assertEquals(View.VISIBLE, swm.getViewFor(id).findViewById(R.id.tv_widget_loading_data).getVisibility());

        TestSupport.storePlace("London", "GB", "United Kingdom", "51.5074", "-0.1278").setUnitOfTemperature("°F");
        JSONObject before = fetch("weather", "London,GB");
        // Redraws the widget created above without a new createWidget, so the view read below is
        // the one that showed the no-city text.
        CommonFunctions.updateWidgetData(app);
        TestSupport.waitFor(() -> swm.getViewFor(id).findViewById(R.id.ll_widget_data).getVisibility() == View.VISIBLE);
        // With °F stored, the expected text is the Kelvin reading converted by f, not the Celsius
        // form used by the other tests.
        assertOneOf(text(swm.getViewFor(id), R.id.tv_widget_curr_temp), f(before) + "°F", f(fetch("weather", "London,GB")) + "°F");
    }

    /**
     * Kelvin main.temp to whole Fahrenheit: 283.15 K is 10 °C, and 10 * 9 / 5 + 32 = 50, so the
     * result is 50.
     */
    static long f(JSONObject now) throws Exception {
        return Math.round((now.getJSONObject("main").getDouble("temp") - 273.15) * 9 / 5 + 32);
    }
}
