// Stand-in for play-services-ads' com.google.android.gms.ads.AdLoader (ads are not rebuilt):
// no native ad is ever delivered; a load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(() -> listener);
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {}

        /**
         * Drops onLoaded, so it is never called; the library calls it with each native content ad
         * that loads.
         */
        public Builder forNativeContentAd(NativeContentAd.OnContentAdLoadedListener onLoaded) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
