/**
 * Stand-in for the Chartboost SDK's entry point (ad service, not rebuilt): caching marks a
 * location as cached and showing "plays" it at once, telling the delegate synchronously.
 */
package com.chartboost.sdk;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final String TAG = "Chartboost";
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static ChartboostDelegate delegate;

    private Chartboost() {
    }

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static void cacheInterstitial(String location) {
        Log.i(TAG, "cacheInterstitial " + location);
        interstitials.add(location);
        if (delegate != null) delegate.didCacheInterstitial(location);
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        Log.i(TAG, "showInterstitial " + location);
        if (!interstitials.remove(location)) {
            if (delegate != null) delegate.didFailToLoadInterstitial(location, "no cached ad");
            return;
        }
        if (delegate != null) {
            delegate.didDismissInterstitial(location);
            delegate.didCloseInterstitial(location);
        }
    }

    public static void cacheRewardedVideo(String location) {
        Log.i(TAG, "cacheRewardedVideo " + location);
        rewardedVideos.add(location);
        if (delegate != null) delegate.didCacheRewardedVideo(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        Log.i(TAG, "showRewardedVideo " + location);
        if (!rewardedVideos.remove(location)) {
            if (delegate != null) delegate.didFailToLoadRewardedVideo(location, "no cached ad");
            return;
        }
        if (delegate != null) {
            delegate.didCompleteRewardedVideo(location, 1);
            delegate.didDismissRewardedVideo(location);
            delegate.didCloseRewardedVideo(location);
        }
    }
}
