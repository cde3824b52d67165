// Stand-in for Google Play services' SettingsApi: answers from whether the GPS provider of
// android.location.LocationManager is enabled.
package com.google.android.gms.location;

import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                      LocationSettingsRequest request) {
        // Ignores the request and checks GPS alone, unlike the real API, which weighs the request.
        boolean gps = FusedLocationProviderApi.locationManager(client)
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        Status status = new Status(gps ? LocationSettingsStatusCodes.SUCCESS
                : LocationSettingsStatusCodes.RESOLUTION_REQUIRED);
        return new PendingResult<LocationSettingsResult>(
                new LocationSettingsResult(status, new LocationSettingsStates()));
    }
}
