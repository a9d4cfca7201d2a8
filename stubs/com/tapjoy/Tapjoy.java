/** Stand-in for the Tapjoy SDK's entry point (ad service, not rebuilt): logs purchases. */
package com.tapjoy;

import android.util.Log;

public final class Tapjoy {
    private Tapjoy() {
    }

    public static void trackPurchase(String productId, String currencyCode, double price,
            String campaignId) {
        Log.i("Tapjoy", "trackPurchase " + productId + " " + currencyCode + " " + price + " "
                + campaignId);
    }
}
