/* Stand-in for Google Mobile Ads, which is not on this machine: no network, no ads served. */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Loads at once when loadAd is called while the device is online; offline the load fails with a
 * network error. show() closes at once, so the code waiting behind the ad goes on.
 */
public class InterstitialAd {
    private static final int ERROR_CODE_NETWORK_ERROR = 2;
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        loaded = network != null && network.isConnected();
        if (!loaded && listener != null) {
            listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A load here ends within loadAd, so none is ever still going. */
    public boolean isLoading() {
        return false;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
