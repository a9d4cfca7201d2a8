/*
 * Bridges game code to ad SDKs: Chartboost interstitials and rewarded videos all use the single
 * location string OUT_OF_LIVES, and ad events are turned into small JSON objects and passed to
 * Util.sendJSCallBack under adsObj.* callback names. The AdMob banner is shown or hidden on the UI
 * thread, and each change records a tracking counter. Interstitials go through
 * Interstitial.get(activity) with one fixed ad unit identifier. All state lives in static fields.
 * setActivity must run before any banner call while a banner view is set, because those calls
 * dereference activity, and setBannerAdView must run before banner calls have any effect.
 */
package com.fenrera.crossword;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

public class Ads {
    /**
     * Ad unit identifier passed unchanged to every Interstitial call in this class.
     */
    private static final String AD_MOB_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000000";
    private static Activity activity = null;
    private static AdView adView = null;
    /**
     * Chartboost location shared by the interstitial and rewarded-video calls, so caching,
     * checking and showing only line up when they all use this same string.
     */
    public static String OUT_OF_LIVES = "OutOfLives";

    public static void setActivity(Activity activity) {
        Ads.activity = activity;
    }

    public static boolean hasInterstitialVideo() {
        return Chartboost.hasInterstitial(OUT_OF_LIVES);
    }

    public static void showInterstitialVideo() {
        Chartboost.showInterstitial(OUT_OF_LIVES);
    }

    public static void cacheInterstitialVideo() {
        Chartboost.cacheInterstitial(OUT_OF_LIVES);
    }

    public static void cacheLivesRewardedVideo() {
        Chartboost.cacheRewardedVideo(OUT_OF_LIVES);
        Log.i("DTC", "Caching Lives rewarded video");
    }

    /**
     * Returns false without calling show when hasLivesRewardedVideo reports nothing cached for
     * OUT_OF_LIVES. Callers can use the result to choose another path; a true result only means
     * the show call was made, not that the video finished.
     */
    public static boolean showLivesRewardedVideo() {
        boolean ret = false;
        if(hasLivesRewardedVideo()){
            Chartboost.showRewardedVideo(OUT_OF_LIVES);
            ret = true;
            Log.i("DTC", "Showing rewarded video");
        }else {
            Log.i("DTC", "No rewarded video");
        }
        return ret;
    }

    public static boolean hasLivesRewardedVideo() {
        return Chartboost.hasRewardedVideo(OUT_OF_LIVES);
    }

    /**
     * The currency argument is stored under the key provider. If a put throws, the exception is
     * logged and the partly filled object is still sent. For example, location "OutOfLives",
     * number 1 and currency "chartboost" give
     * {"location":"OutOfLives","reward":1,"provider":"chartboost"}.
     */
    public static void grantVideoReward(String location, int number, String currency) {
        Log.i("DTC", "Granting video reward");
        JSONObject args = new JSONObject();
        try {
            args.put("location", location);
            args.put("reward", number);
            args.put("provider", currency);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        Util.sendJSCallBack("adsObj.grantVideoReward", args.toString());
    }

    /**
     * Same pattern as grantVideoReward without the reward count; videoClosed, videoClicked,
     * videoDismissed and videoFailedToLoad below differ only in the callback name they pass.
     */
    public static void videoCached(String location, String currency) {
        JSONObject args = new JSONObject();
        try {
            args.put("location", location);
            args.put("provider", currency);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        Util.sendJSCallBack("adsObj.videoCached", args.toString());
    }

    public static void videoClosed(String location, String currency) {
        JSONObject args = new JSONObject();
        try {
            args.put("location", location);
            args.put("provider", currency);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        Util.sendJSCallBack("adsObj.videoClosed", args.toString());

    }

    public static void videoClicked(String location, String currency) {
        JSONObject args = new JSONObject();
        try {
            args.put("location", location);
            args.put("provider", currency);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        Util.sendJSCallBack("adsObj.videoClicked", args.toString());

    }

    public static void videoDismissed(String location, String currency) {
        JSONObject args = new JSONObject();
        try {
            args.put("location", location);
            args.put("provider", currency);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        Util.sendJSCallBack("adsObj.videoDismissed", args.toString());

    }

    public static void videoFailedToLoad(String location, String currency) {
        JSONObject args = new JSONObject();
        try {
            args.put("location", location);
            args.put("provider", currency);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        Util.sendJSCallBack("adsObj.videoFailedToLoad", args.toString());

    }


    /**
     * Until this is called with a non-null view, showBannerAd and hideBannerAd do nothing.
     */
    public static void setBannerAdView(final AdView adV){
        adView = adV;
    }

    /**
     * The visibility change and the counter both run inside the runnable because views must be
     * touched on the UI thread. GONE also removes the banner's layout space. Util.isOnline() is
     * appended to "" so the counter gets the text "true" or "false".
     */
    public static void hideBannerAd(final String mode) {
        Log.i("DTC", "Ads - hide banner");
        if(adView != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    adView.setVisibility(View.GONE);
                    Track.trackCounter("ad_tracking", "banner", "closed",
                            mode,
                            "",
                            "admob",
                            Util.isOnline() + "",
                            "",
                            "");
                }
            });
        }
    }

    /**
     * Mirror of hideBannerAd that makes the banner VISIBLE and records the counter with the action
     * view instead of closed.
     */
    public static void showBannerAd(final String mode) {
        Log.i("DTC", "Ads - show banner");
        if(adView != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    adView.setVisibility(View.VISIBLE);
                    Track.trackCounter("ad_tracking", "banner", "view",
                            mode,
                            "",
                            "admob",
                            Util.isOnline() + "",
                            "",
                            "");
                }
            });
        }
    }

    public static void requestNewAdMobInterstitial() {

        Interstitial.get(activity).requestNewAdMobInterstitial(AD_MOB_INTERSTITIAL);
    }

    /**
     * Shows the interstitial only when one is already available. Any exception, including one from
     * Interstitial.get, goes to Crashlytics rather than to the caller. Nothing here requests a
     * replacement ad after showing.
     */
    public static void displayInterstitial(String mode) {
        try {
            Interstitial ad = Interstitial.get(activity);
            boolean isAdAvail = ad.isAdMobInterstitialAvail(AD_MOB_INTERSTITIAL);
            if (isAdAvail) {
                ad.displayAdMobInterstitial(AD_MOB_INTERSTITIAL, mode);
            }
        }
        catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Unlike displayInterstitial, exceptions from Interstitial here reach the caller.
     */
    public static boolean isInterstitialAvailable(){
        Log.d("DTC", "came for checking inter");
        return Interstitial.get(activity).isAdMobInterstitialAvail(AD_MOB_INTERSTITIAL);
    }

    /**
     * When an ad is already available it calls requestNewAdMobInterstitial; otherwise it calls
     * initAdMobInterstitial. No exception is caught here.
     */
    public static void reloadInterstitialAds() {
        Interstitial ad = Interstitial.get(activity);
        boolean isAdAvail = ad.isAdMobInterstitialAvail(AD_MOB_INTERSTITIAL);
        if (isAdAvail) {
            ad.requestNewAdMobInterstitial(AD_MOB_INTERSTITIAL);
        }else{
            ad.initAdMobInterstitial(AD_MOB_INTERSTITIAL);
        }
    }
}
