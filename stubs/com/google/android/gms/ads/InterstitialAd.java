/* Stand-in for Google Mobile Ads, which is not on this machine: no network, no ads served. */
package com.google.android.gms.ads;

import android.content.Context;

/** Loaded once loadAd is called; show() closes at once, so the code waiting behind the ad goes on. */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
