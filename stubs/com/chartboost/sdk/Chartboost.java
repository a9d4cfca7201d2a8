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
        cache(interstitials, "interstitial", location);
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        show(interstitials, "interstitial", location);
    }

    public static void cacheRewardedVideo(String location) {
        cache(rewardedVideos, "rewarded video", location);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        show(rewardedVideos, "rewarded video", location);
    }

    private static void cache(Set<String> cached, String kind, String location) {
        Log.i(TAG, "cache " + kind + " " + location);
        // Caching always succeeds at once here, where Chartboost loads the ad over the network and
        // can report a failure instead.
        cached.add(location);
        if (delegate != null) delegate.didCache(location);
    }

    /**
     * A rewarded video completes with a reward of 1 before it is dismissed and closed.
     */
    private static void show(Set<String> cached, String kind, String location) {
        Log.i(TAG, "show " + kind + " " + location);
        if (!cached.remove(location)) {
            if (delegate != null) delegate.didFailToLoad(location, "no cached ad");
            return;
        }
        if (delegate == null)
            return;
        // Chartboost passes the reward configured for the location, not a fixed amount.
        if (cached == rewardedVideos)
            delegate.didCompleteRewardedVideo(location, 1);
        delegate.didDismiss(location);
        delegate.didClose(location);
    }
}
