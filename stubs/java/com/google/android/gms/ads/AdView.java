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
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.regex.Pattern;

public class AdView extends FrameLayout {

    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest lastRequest;
    private int loadCount;
    private boolean loaded;
    private boolean opened;

    public AdView(Context context) {
        super(context);
        setClickable(true);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The request passed to the last loadAd call, or null before any. */
    public AdRequest getLastAdRequest() {
        return lastRequest;
    }

    /** Whether the last load succeeded (its answer has been delivered). */
    public boolean isLoaded() {
        return loaded;
    }

    /** Whether a click has opened the loaded ad and no click has closed it yet. */
    public boolean isOpened() {
        return opened;
    }

    /**
     * Records the request and answers on the main looper. A newer load supersedes the answer of
     * an older one that has not been delivered yet.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
        loaded = false;
        opened = false;
        final int thisLoad = ++loadCount;
        final boolean ok = adSize != null && adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (thisLoad != loadCount) {
                    return;
                }
                loaded = ok;
                AdListener listener = adListener;
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    /**
     * A click on a loaded ad opens it (onAdOpened, then onAdLeftApplication); the next click
     * closes it (onAdClosed). Clicks before an ad has loaded do nothing beyond the view's own
     * click handling.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!loaded) {
            return handled;
        }
        AdListener listener = adListener;
        if (!opened) {
            opened = true;
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdLeftApplication();
            }
        } else {
            opened = false;
            if (listener != null) {
                listener.onAdClosed();
            }
        }
        return true;
    }
}
