/**
 * Stand-in for AdMob's interstitial (ad service, not rebuilt): a load answers later on the main
 * looper, failing with error 2 (network) when offline; show closes the ad at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "AdMob";
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * When online the load always succeeds here, while a real request can also fail, for example
     * with no fill (code 3).
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "interstitial loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    loaded = false;
                    Log.i(TAG, "interstitial onAdFailedToLoad 2 " + adUnitId);
                    if (listener != null) listener.onAdFailedToLoad(2);
                } else {
                    loaded = true;
                    Log.i(TAG, "interstitial onAdLoaded " + adUnitId);
                    if (listener != null) listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.i(TAG, "interstitial show " + adUnitId + " not loaded");
            return;
        }
        loaded = false;
        Log.i(TAG, "interstitial show " + adUnitId);
        // No ad is displayed, so the listener hears onAdClosed at once, while AdMob calls it only
        // when the user dismisses the ad.
        if (listener != null) listener.onAdClosed();
    }
}
