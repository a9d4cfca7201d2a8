/** Stand-in for Chartboost's purchase tracking (analytics service, not rebuilt): logs the purchase. */
package com.chartboost.sdk.Tracking;

import android.util.Log;

public final class CBAnalytics {
    private CBAnalytics() {
    }

    /**
     * Only logs; the real SDK reports purchases to Chartboost.
     */
    public static void trackInAppGooglePlayPurchaseEvent(String title, String description,
            String price, String currency, String productID, String purchaseData,
            String purchaseSignature) {
        Log.i("CBAnalytics", "trackInAppGooglePlayPurchaseEvent " + title + " " + description + " "
                + price + " " + currency + " " + productID + " " + purchaseData + " "
                + purchaseSignature);
    }
}
