/*
 * Looks up a place for a latitude and longitude on a new background thread. It writes the country
 * name and code into AppPreference, then reports the city back through a Handler message. Each
 * call starts its own thread, so two calls give two independent lookups and two messages. The
 * preference writes happen before the message is sent, so the handler can already read the new
 * country.
 */
package com.sydanex.weatherradarforecast.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sydanex.weatherradarforecast.common.AppPreference;

import java.util.List;
import java.util.Locale;

/**
 * Turns a position into a place with android.location.Geocoder, off the main thread. The country
 * is stored at once; the handler gets what = 1 with "city_name", the locality or "" when none.
 */
public class GeocodingLocation {

    /**
     * Returns at once; the result arrives later, on whatever thread runs the handler's looper.
     */
    public void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String city = "";
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    // Asks for at most one match; a null or empty list leaves the preferences
                    // untouched and the city "".
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        AppPreference appPrefs = new AppPreference(context);
                        appPrefs.setCountry(address.getCountryName());
                        appPrefs.setCountryCode(address.getCountryCode());
                        if (address.getLocality() != null)
                            city = address.getLocality();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so a geocoder exception still sends what = 1, with the city
                    // still "" in that case.
                    Message message = Message.obtain(handler, 1);
                    Bundle bundle = new Bundle();
                    bundle.putString("city_name", city);
                    message.setData(bundle);
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }
}
