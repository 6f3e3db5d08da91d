/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which is not served: reports Play
 * services as available on every device.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
