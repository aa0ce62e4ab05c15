// Stand-in for play-services-ads' com.google.android.gms.ads.formats.NativeContentAd (ads are not
// rebuilt): the content a native ad would carry.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public interface NativeContentAd {
    Image getLogo();

    CharSequence getHeadline();

    CharSequence getBody();

    CharSequence getCallToAction();

    /** The ad's logo (NativeAd.Image in the library). */
    interface Image {
        Drawable getDrawable();
    }

    interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
