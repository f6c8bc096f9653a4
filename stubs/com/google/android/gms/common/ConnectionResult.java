package com.google.android.gms.common;

/** Stand-in for Google Play services' connection result, which no call here reads. */
public class ConnectionResult {
}
