/* Stand-in for Google Mobile Ads, which is not on this machine: no network, no ads served. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
