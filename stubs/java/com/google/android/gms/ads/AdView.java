/*
 * Stand-in for the Google Mobile Ads SDK's AdView, which is not served: a FrameLayout that holds
 * an ad size and unit id and "loads" an ad without any network. loadAd answers through the
 * AdListener on the main looper: onAdLoaded for a unit id of the form ca-app-pub-<digits>/<digits>,
 * else onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST). A click on a loaded ad opens it
 * (onAdOpened, then onAdLeftApplication); the next click closes it (onAdClosed).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest lastRequest;
    private boolean loaded;
    private boolean opened;

    public AdView(Context context) {
        super(context);
        setClickable(true);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The request passed to the last loadAd call, or null before any. */
    public AdRequest getLastAdRequest() {
        return lastRequest;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        opened = false;
        final boolean ok = adUnitId.matches("ca-app-pub-\\d+/\\d+");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = ok;
                if (ok) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!loaded) {
            return handled;
        }
        opened = !opened;
        if (opened) {
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        } else {
            adListener.onAdClosed();
        }
        return true;
    }
}
