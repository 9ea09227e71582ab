/* Stand-in for Google Mobile Ads, which is not on this machine: no network, no ads served. */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
