// Stand-in for play-services-ads' com.google.android.gms.ads.AdRequest (ads are not rebuilt).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.function.Supplier;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    /** No ad is ever served: posts no fill to the main looper, for the listener set by then. */
    static void reportNoFill(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = listener.get();
            if (l != null) {
                l.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
