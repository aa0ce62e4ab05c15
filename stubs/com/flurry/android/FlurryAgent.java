// Stand-in for Flurry analytics' com.flurry.android.FlurryAgent (analytics are not rebuilt): events
// go to the Android log when logging is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static volatile boolean logEnabled;
    private static volatile int logLevel = Log.WARN;

    private FlurryAgent() {}

    public static void logEvent(String eventId, Map<String, String> parameters) {
        // Events are logged at INFO: shown when logging is on at that level or a lower one.
        if (logEnabled && logLevel <= Log.INFO) {
            Log.i(TAG, eventId + " " + parameters);
        }
    }

    public static class Builder {
        private boolean logEnabled;
        private int logLevel = Log.WARN;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        /**
         * Only copies the log settings and ignores the context and API key, while Flurry's build
         * starts its session with the key.
         */
        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.logLevel = logLevel;
        }
    }
}
