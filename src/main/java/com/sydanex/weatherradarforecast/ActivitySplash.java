package com.sydanex.weatherradarforecast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sydanex.weatherradarforecast.common.AppPreference;
import com.sydanex.weatherradarforecast.database.SqlLiteDbHelper;
import com.sydanex.weatherradarforecast.database.tables.TBLCountry;

/**
 * Launcher. On the first run the country of the stored country code becomes the default
 * location; then the radar screen opens.
 */
public class ActivitySplash extends AppCompatActivity {
    private AppPreference appPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            appPrefs = new AppPreference(getContext());
            if (appPrefs.isFirstTimeUser()) {
                TBLCountry country = new SqlLiteDbHelper(getContext()).getCountryByCountryCode(appPrefs.getCountryCode());
                appPrefs.setCountry(country.getCountry_name());
                // No city yet: the country stands for it, as in ActivityWeather's GeocoderHandler.
                appPrefs.setCity(country.getCountry_name());
                appPrefs.setLatitude(country.getLat());
                appPrefs.setLongitude(country.getLng());
                appPrefs.setFirstTimeUser(false);
            }
            startActivity(new Intent(getContext(), ActivityWeather.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Context getContext() {
        return this;
    }
}
