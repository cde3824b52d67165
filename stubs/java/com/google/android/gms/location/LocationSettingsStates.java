// Stand-in for Google Play services' LocationSettingsStates: handed over with a settings result;
// the app reads nothing from it.
package com.google.android.gms.location;

public class LocationSettingsStates {
    LocationSettingsStates() {
    }
}
