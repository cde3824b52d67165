/*
 * Checks the static conversion helpers in CommonFunctions, which take values as strings in the
 * service's units and return display strings in the stored units. Each test first checks the
 * results with the default units, then changes the preferences and checks again, with settings
 * persisting within a test. The last test pins the default time zone and restores it in a finally
 * block.
 */
package com.sydanex.weatherradarforecast;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sydanex.weatherradarforecast.common.AppPreference;
import com.sydanex.weatherradarforecast.common.CommonFunctions;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The conversions every screen and the widget show their values through. */
@RunWith(RobolectricTestRunner.class)
public class UnitRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppPreference appPrefs = new AppPreference(ctx);

    @Test
    public void serviceValuesAreShownInTheStoredUnits() {
        // 295.15 K − 273.15 gives 22 °C.
        assertEquals("22", CommonFunctions.returnCurrSelectedTemperatureValue("295.15", ctx));
        // The default pressure unit is mm: 1013 hPa × 0.750 is about 760.
        assertEquals("760", CommonFunctions.returnCurrSelectedPressureValue("1013", ctx));
        assertEquals(" mm", CommonFunctions.returnCurrSelectedPressureUnit(ctx));
        // The default wind output keeps the input value and adds one decimal place.
        assertEquals("10.0", CommonFunctions.returnCurrSelectedWindSpeedValue("10", ctx));

        appPrefs.setUnitOfTemperature("°F");
        appPrefs.setUnitOfPressure("inHg");
        appPrefs.setUnitOfWindSpeed("km/h");
        // 22 °C × 9/5 + 32 = 71.6, which rounds to "72".
        assertEquals("72", CommonFunctions.returnCurrSelectedTemperatureValue("295.15", ctx));
        assertEquals("°F", CommonFunctions.returnCurrSelectedTemperatureUnit(ctx));
        // 1013 hPa × 0.02953 is about 29.91 inHg.
        assertEquals("29.91", CommonFunctions.returnCurrSelectedPressureValue("1013", ctx));
        // 10 m/s × 3.6 gives 36.0 km/h.
        assertEquals("36.0", CommonFunctions.returnCurrSelectedWindSpeedValue("10", ctx));

        appPrefs.setUnitOfPressure("mbar");
        appPrefs.setUnitOfWindSpeed("mph");
        // Millibars equal hectopascals, so the value is unchanged.
        assertEquals("1013", CommonFunctions.returnCurrSelectedPressureValue("1013", ctx));
        // 10 m/s × 2.237 is about 22.4 mph.
        assertEquals("22.4", CommonFunctions.returnCurrSelectedWindSpeedValue("10", ctx));
    }

    @Test
    public void feelsLikeAndDewPointFollowTheStoredUnit() {
        // the heat index tables: 86 °F at 70 % feels like 95 °F; below 80 °F the simple formula
        assertEquals("35", CommonFunctions.heatIndexCal("30", "70", ctx));
        // 20 °C is 68 °F: 0.5 × (68 + 61 + 0 + 50 × 0.094) is about 66.9 °F, about 19.4 °C, which
        // gives "19".
        assertEquals("19", CommonFunctions.heatIndexCal("20", "50", ctx));
        // At 20 °C and 50 % humidity the dew point is about 9.3 °C, which gives "9".
        assertEquals("9", CommonFunctions.calculateDewPoint("20", "50", ctx));
        appPrefs.setUnitOfTemperature("°F");
        // Inputs are now read in °F, so 86 °F at 70 % gives the 95 from the table.
        assertEquals("95", CommonFunctions.heatIndexCal("86", "70", ctx));
        // 68 °F is 20 °C, giving a dew point of about 9.3 °C, or 48.7 °F, which rounds to "49".
        assertEquals("49", CommonFunctions.calculateDewPoint("68", "50", ctx));
    }

    @Test
    public void forecastDayPrefixIsTheUtcDayWhateverTheZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
            // In Auckland, local time at 86399 s is already the next day, yet the result stays on
            // the UTC date.
            assertEquals("1970-01-01", CommonFunctions.convertDateToFormat(86399));
            assertEquals("1970-01-02", CommonFunctions.convertDateToFormat(86400));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The first letter of each space-separated word is upper-cased.
        assertEquals("Heavy Intensity Rain", CommonFunctions.getEveryFirstCharCapital("heavy intensity rain"));
    }
}
