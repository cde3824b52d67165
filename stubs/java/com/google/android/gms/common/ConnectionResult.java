// Stand-in for Google Play services' ConnectionResult: only passed to onConnectionFailed, which
// the stand-in client never calls.
package com.google.android.gms.common;

public class ConnectionResult {
}
