/** Stand-in for the Adjust SDK's entry point (attribution service, not rebuilt): logs what it is given. */
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        Log.i("Adjust", "onCreate " + config.appToken + " " + config.environment);
    }

    public static void onResume() {
        Log.i("Adjust", "onResume");
    }

    public static void onPause() {
        Log.i("Adjust", "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.token + " " + event.revenue + " " + event.currency
                + " " + event.partnerParameters);
    }
}
