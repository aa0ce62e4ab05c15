// Stand-in for play-services-ads' com.google.android.gms.ads.formats.NativeContentAdView (ads are
// not rebuilt): a FrameLayout that keeps the views of a native ad and the ad itself.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    private View logoView, headlineView, bodyView, callToActionView;
    private NativeContentAd nativeAd;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getLogoView() { return logoView; }
    public void setLogoView(View view) { logoView = view; }
    public View getHeadlineView() { return headlineView; }
    public void setHeadlineView(View view) { headlineView = view; }
    public View getBodyView() { return bodyView; }
    public void setBodyView(View view) { bodyView = view; }
    public View getCallToActionView() { return callToActionView; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public NativeContentAd getNativeAd() { return nativeAd; }
    /**
     * Only stores the ad; the library also registers the set views for click and impression
     * tracking.
     */
    public void setNativeAd(NativeContentAd ad) { nativeAd = ad; }
}
