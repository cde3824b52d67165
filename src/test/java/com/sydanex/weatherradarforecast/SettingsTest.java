/*
 * Robolectric tests for the settings, auto-lock and customize-layout screens and for the
 * keep-screen-on helper. Each test checks its results through an AppPreference on the application
 * context. Tests click views, then read the stored preferences, the view state, the activity
 * result codes and the broadcasts recorded on the application. A widget refresh counts as sent
 * when a recorded APPWIDGET_UPDATE broadcast names AppWidget, and the tests check for one only
 * after pausing the activity. Preferences persist within a test, so a screen opened a second time
 * shows what the first one stored.
 */
package com.sydanex.weatherradarforecast;

import static android.app.Activity.RESULT_OK;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.sydanex.weatherradarforecast.common.AppPreference;
import com.sydanex.weatherradarforecast.common.CommonFunctions;
import com.sydanex.weatherradarforecast.widget.AppWidget;

import github.nisrulz.recyclerviewhelper.RVHAdapter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Settings, auto-lock, keeping the screen on and the customized details order. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The order matches stored(), so position i in this array and in the boolean array refer to
     * the same setting.
     */
    private static final int[] SWITCHES = {R.id.switch_thunder, R.id.switch_drizzle, R.id.switch_rain, R.id.switch_atmosphere,
            R.id.switch_winter, R.id.switch_other, R.id.switch_on_battery, R.id.switch_plugged_in};
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application context the activities run in, so values they write are read
     * back here.
     */
    private final AppPreference prefs = new AppPreference(ctx);

    private ActivityController<ActivitySettings> settings() {
        // Every settings screen in these tests is opened with the subscription flag set before the
        // activity is built.
        prefs.setSubscribed(true);
        return Robolectric.buildActivity(ActivitySettings.class).setup();
    }

    private static void idle() {
        // 100 ms of virtual time lets work posted by a click run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View overlayRow(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for rows that have not been laid out, so
        // only low positions are passed here.
        return ((RecyclerView) activity.findViewById(R.id.recycler_view_overlay)).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.ll_inflate_overlay);
    }

    private static boolean widgetUpdateSent() {
        // Scans every broadcast sent through the application during the test, so a single matching
        // update anywhere makes this true.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction()) && i.getComponent() != null
                    && AppWidget.class.getName().equals(i.getComponent().getClassName()))
                return true;
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Over the rows laid out (the first five of seven on this screen size). */
    private static void assertTicks(Activity activity, int selected) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_overlay);
        // At least three rows must be laid out, so the check covers more than just the first row
        // or two.
        assertTrue(list.getChildCount() > 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // The selected row's tick is VISIBLE and every other row's tick is INVISIBLE rather
            // than GONE.
            assertEquals("row " + i, holder.getAdapterPosition() == selected ? View.VISIBLE : View.INVISIBLE,
                    holder.itemView.findViewById(R.id.img_inflate_select).getVisibility());
        }
    }

    @Test
    public void choosingAnOverlayStoresItMovesTheTickAndReportsOnBack() {
        ActivitySettings activity = settings().get();
        assertTicks(activity, 0);
        // Adapter position 1 is stored as overlay 2 "rain", while position 0 is the default 1
        // "wind".
        overlayRow(activity, 1).performClick();
        idle();
        assertEquals(2, prefs.getOverlayNumber());
        assertEquals("rain", prefs.getOverlayText());
        assertTicks(activity, 1);
        activity.onBackPressed();
        // A changed overlay makes back report RESULT_OK.
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void offlineOrUnitOnlyChangesDoNotReportAResult() {
        ActivityController<ActivitySettings> controller = settings();
        ActivitySettings activity = controller.get();
        // With no network, the click is refused: the overlay stays 1 "wind" and the tick stays on
        // row 0.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        overlayRow(activity, 1).performClick();
        idle();
        assertEquals(1, prefs.getOverlayNumber());
        assertEquals("wind", prefs.getOverlayText());
        assertTicks(activity, 0);
        // A pause and resume with nothing changed must not send a widget update.
        controller.pause().resume();
        assertFalse(widgetUpdateSent());
        // wind speed and pressure reach only the widgets, not the radar screen
        activity.findViewById(R.id.tv_inflate_measure_kmh).performClick();
        activity.findViewById(R.id.tv_inflate_measure_inches).performClick();
        activity.onBackPressed();
        // Wind and pressure changes alone leave the result CANCELED, yet the pause below still
        // sends the widget update.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        controller.pause();
        assertTrue(widgetUpdateSent());
    }

    /** The preferences of SWITCHES, in that order. */
    private String stored() {
        // Arrays.toString gives text such as "[true, false, ...]", so all eight flags are compared
        // in one assertion.
        return Arrays.toString(new boolean[]{prefs.isNotifyThunder(), prefs.isNotifyDrizzle(), prefs.isNotifyRain(), prefs.isNotifyAtmosphere(),
                prefs.isNotifyWinter(), prefs.isNotifyOther(), prefs.isAutoLockOnBattery(), prefs.isAutoLockPluggedIn()});
    }

    @Test
    public void switchesAreStoredAndShownOnReopen() {
        ActivitySettings activity = settings().get();
        for (int id : SWITCHES)
            activity.findViewById(id).performClick();
        assertEquals("[true, true, true, true, true, true, true, true]", stored());
        // A second activity reads the stored values and shows every switch checked; clicking each
        // one then turns it off.
        ActivitySettings reopened = settings().get();
        for (int id : SWITCHES) {
            assertTrue(((SwitchCompat) reopened.findViewById(id)).isChecked());
            reopened.findViewById(id).performClick();
        }
        assertEquals("[false, false, false, false, false, false, false, false]", stored());
    }

    @Test
    public void unitButtonsStoreTheUnitSelectOnePerGroupAndRefreshWidgets() {
        ActivityController<ActivitySettings> controller = settings();
        ActivitySettings activity = controller.get();
        int[][] groups = {{R.id.tv_inflate_measure_c, R.id.tv_inflate_measure_f},
                {R.id.tv_inflate_measure_mph, R.id.tv_inflate_measure_kmh, R.id.tv_inflate_measure_ms},
                {R.id.tv_inflate_measure_inches, R.id.tv_inflate_measure_mm, R.id.tv_inflate_measure_mbar}};
        String[][] units = {{"°C", "°F"}, {"mph", "km/h", "m/s"}, {"inHg", "mm", "mbar"}};
        for (int g = 0; g < 3; g++)
            for (int b = 0; b < groups[g].length; b++) {
                activity.findViewById(groups[g][b]).performClick();
                // The group index picks which preference holds the unit: 0 temperature, 1 wind
                // speed, 2 pressure.
                String stored = g == 0 ? prefs.getUnitOfTemperature() : g == 1 ? prefs.getUnitOfWindSpeed() : prefs.getUnitOfPressure();
                assertEquals(units[g][b], stored);
                for (int other = 0; other < groups[g].length; other++)
                    assertEquals(units[g][other], other == b, shadowOf(activity.findViewById(groups[g][other]).getBackground())
                            .getCreatedFromResId() == R.drawable.btn_blue_dark_fill1);
            }
        // The temperature unit was changed, so back reports OK here, unlike the case above where
        // only wind and pressure changed.
        activity.findViewById(R.id.tv_inflate_measure_f).performClick();
        controller.pause();
        assertTrue(widgetUpdateSent());
        activity.onBackPressed();
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void autoLockRowsStoreTheirTimeTickAloneAndUpdateTheSettingsLabel() {
        ActivitySettings settings = settings().get();
        settings.findViewById(R.id.ll_setting_postpone_for).performClick();
        // The settings row starts ActivityAutoLock for a result, and the same intent is used to
        // build that activity.
        Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ActivityAutoLock.class.getName(), started.getComponent().getClassName());
        ActivityAutoLock autoLock = Robolectric.buildActivity(ActivityAutoLock.class, started).setup().get();
        int[] rows = {R.id.tv_auto_lock_10_minutes, R.id.tv_auto_lock_15_minutes, R.id.tv_auto_lock_30_minutes, R.id.tv_auto_lock_1_hour};
        int[] seconds = {600, 900, 1800, 3600};
        // Rows are clicked from last to first, so each check starts with a different row already
        // ticked.
        for (int r = rows.length - 1; r >= 0; r--) {
            autoLock.findViewById(rows[r]).performClick();
            assertEquals(seconds[r], prefs.getAutoLockTime());
            for (int other = 0; other < rows.length; other++)
                assertEquals(other == r, ((TextView) autoLock.findViewById(rows[other])).getCompoundDrawables()[2] != null);
        }
        autoLock.findViewById(rows[2]).performClick();
        assertEquals(RESULT_OK, shadowOf(autoLock).getResultCode());
        // Delivering the result back makes the settings screen refresh its label: 1800 s shows as
        // "30 minutes".
        shadowOf(settings).receiveResult(started, RESULT_OK, null);
        assertEquals("30 minutes", text(settings, R.id.tv_inflate_postpone_for));
    }

    @Test
    public void screenStaysOnWhilePluggedInUntilTheAutoLockTimePassesWithoutATouch() {
        // A sticky battery broadcast with AC plugged in is what the app sees as the charging
        // state.
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        prefs.setAutoLockPluggedIn(true);
        ActivityAutoLock activity = Robolectric.buildActivity(ActivityAutoLock.class).setup().get();
        new CommonFunctions().keepScreenOn(activity);
        assertTrue(keepsScreenOn(activity));
        // Half of the stored auto-lock time, for example 600 s gives 300 s.
        long half = prefs.getAutoLockTime() / 2;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(half));
        // The touch restarts the countdown, so half + 1 seconds later the screen is still kept on,
        // and after another half (2 × half + 1 since the touch) the flag is cleared.
        activity.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(half + 1));
        assertTrue(keepsScreenOn(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(half));
        assertFalse(keepsScreenOn(activity));

        activity.onUserInteraction();
        assertTrue(keepsScreenOn(activity));
        // Now unplugged with auto-lock on battery turned off, so a touch no longer sets the flag.
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        prefs.setAutoLockOnBattery(false);
        activity.onUserInteraction();
        assertFalse(keepsScreenOn(activity));
    }

    @Test
    public void draggingADetailStoresTheOrderAndRefreshRestoresTheDefault() {
        ActivityController<ActivityCustomizeLayout> controller = Robolectric.buildActivity(ActivityCustomizeLayout.class).setup();
        ActivityCustomizeLayout activity = controller.get();
        ((RVHAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter()).onItemMove(0, 1);
        // The first two codes swap, and the preview labels follow the new order.
        assertEquals("2,1,3,4,5,6,7,8", prefs.getDataPositions());
        assertEquals("Feels like", text(activity, R.id.tv_city_weather_lbl1));
        assertEquals("Wind", text(activity, R.id.tv_city_weather_lbl2));
        controller.pause();
        assertTrue(widgetUpdateSent());
        controller.resume();
        // The refresh menu item restores the default order "1,2,3,4,5,6,7,8".
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals("1,2,3,4,5,6,7,8", prefs.getDataPositions());
        assertEquals("Wind", text(activity, R.id.tv_city_weather_lbl1));
    }

    @Test
    public void everyDetailLabelMapsToItsCodeBothWays() {
        // Reversed order, so the six preview labels show codes 8 down to 3.
        prefs.setDataPositions("8,7,6,5,4,3,2,1");
        ActivityCustomizeLayout activity = Robolectric.buildActivity(ActivityCustomizeLayout.class).setup().get();
        String[] preview = {"Sunrise", "Sunset", "Pressure", "Humidity", "Dew point", "Precipitation"};
        int[] labels = {R.id.tv_city_weather_lbl1, R.id.tv_city_weather_lbl2, R.id.tv_city_weather_lbl3,
                R.id.tv_city_weather_lbl4, R.id.tv_city_weather_lbl5, R.id.tv_city_weather_lbl6};
        for (int i = 0; i < 6; i++)
            assertEquals(preview[i], text(activity, labels[i]));
        RVHAdapter adapter = (RVHAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        adapter.onItemMove(0, 1);
        adapter.onItemMove(6, 7);
        // Starting from "8,7,6,5,4,3,2,1", moving 0↔1 swaps the first pair and 6↔7 swaps the last
        // pair, giving "7,8,6,5,4,3,1,2"; code 7 then shows first as "Sunset".
        assertEquals("7,8,6,5,4,3,1,2", prefs.getDataPositions());
        assertEquals("Sunset", text(activity, R.id.tv_city_weather_lbl1));
    }
}
