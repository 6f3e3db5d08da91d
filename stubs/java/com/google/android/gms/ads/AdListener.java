/*
 * Stand-in for the Google Mobile Ads SDK's AdListener, which is not served: an abstract callback
 * class whose methods all do nothing, so a caller overrides only the ones it needs. AdView calls
 * them as its ads load, open and close.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
