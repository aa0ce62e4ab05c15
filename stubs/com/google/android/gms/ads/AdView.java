// Stand-in for play-services-ads' banner com.google.android.gms.ads.AdView (ads are not rebuilt):
// a load never fills, so the view stays as the layout has it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No check for ad size or unit ID here; the library throws without them.
        AdRequest.reportNoFill(() -> listener);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
