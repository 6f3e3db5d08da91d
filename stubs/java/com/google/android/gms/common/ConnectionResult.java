/*
 * Stand-in for Google Play services' ConnectionResult, which is not served: only the SUCCESS
 * status code that GooglePlayServicesUtil answers.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
