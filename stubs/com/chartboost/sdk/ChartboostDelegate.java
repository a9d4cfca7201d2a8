/**
 * Stand-in for the Chartboost SDK's delegate: the events of interstitial and rewarded videos, all
 * empty by default.
 */
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
    public void didCache(String location) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }

    public void didDismiss(String location) {
    }

    public void didClose(String location) {
    }

    public void didClick(String location) {
    }

    public void didFailToLoad(String location, String error) {
    }
}
