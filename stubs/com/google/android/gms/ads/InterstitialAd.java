// Stand-in for play-services-ads' com.google.android.gms.ads.InterstitialAd (ads are not rebuilt):
// a load never fills, so isLoaded stays false and show, which acts only on a loaded ad, never does.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}

    /**
     * Ignored here; the library's loadAd throws until an ID is set.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(() -> listener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {}
}
