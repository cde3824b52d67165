// Stand-in for Google Play services' Api: a marker for the API a client asks for.
package com.google.android.gms.common.api;

public class Api {
}
