// Stand-in for play-services-ads' com.google.android.gms.ads.AdListener (ads are not rebuilt).
package com.google.android.gms.ads;

/**
 * Lacks the library's onAdClicked and onAdImpression callbacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdClosed() {}
    public void onAdLeftApplication() {}
}
