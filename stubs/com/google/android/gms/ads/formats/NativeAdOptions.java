// Stand-in for play-services-ads' com.google.android.gms.ads.formats.NativeAdOptions (ads are not rebuilt).
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private NativeAdOptions() {}

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
