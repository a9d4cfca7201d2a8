/*
 * Manages AdMob interstitial ads keyed by ad unit id, running all ad work on the owning activity's
 * UI thread. Static maps hold each unit's ad object and whether a loaded ad is ready. The listener
 * sets readiness to true on load and to false on close, and a close also requests a fresh ad. Load
 * failures are counted: after three since the last successful load, new requests go through only
 * once 120 seconds have passed since the last failure. Each step reports a counter through Track.
 */
package com.fenrera.crossword;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

public class Interstitial {
    private Activity activity;
    /**
     * The maps are static, so ads survive get() creating a new wrapper for another activity.
     */
    private static HashMap<String,InterstitialAd> adMobInterstitialsMap = new HashMap<>();
    private static HashMap<String,Boolean> adMobInterstitialAvail = new HashMap<>();

    private static Interstitial interstitialObj = null;
    private static int MAX_INTERSTITIAL_FAIL = 3;
    private static int interstitialLoadFail = 0;
    private static int interstitialLastFailTime = 0;


    public static Interstitial get(Activity a) {
        // A new wrapper is made only when none exists or its activity is null; an existing one
        // keeps its activity even when a different one is passed in.
        if(interstitialObj ==null || interstitialObj.activity == null) {
            interstitialObj = new Interstitial();
            interstitialObj.activity = a;
        }

        return interstitialObj;
    }

    //Interstitial ad capabilities
    public void initAdMobInterstitial(final String adId) {
        // Units that already have an entry are skipped, so repeated init calls do not create
        // another ad object for them.
        if(adMobInterstitialsMap.containsKey(adId))
            return;

        //Do init and request ad
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    InterstitialAd interstitialAd  = new InterstitialAd(activity);
                    interstitialAd.setAdUnitId(adId);
                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    Track.trackCounter("ad_tracking","interstitial","Requested","","","admob",Util.isOnline() + "","","");

                    //define the ad listener
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Track.trackCounter("ad_tracking", "interstitial", "closed", "", "", "admob", Util.isOnline() + "", "", "");

                            adMobInterstitialAvail.put(adId,false);

                            //After an ad has been shown, last caching will be lost so let's request a new ad that we can display later
                            requestNewAdMobInterstitial(adId);
                            Util.sendJSCallBack("spinnerObj.spinWheelFromAdClose", "");
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.i("DTC","interstitial ad:: ad loaded ready to be displayed");
                            interstitialLoadFail = 0;

                            Track.trackCounter("ad_tracking", "interstitial", "pulled", "", "", "admob", Util.isOnline() + "", "", "");
                            adMobInterstitialAvail.put(adId,true);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Track.trackCounter("ad_tracking", "interstitial", "failed", "", "", "admob", "error", "", "");
                            // The counter resets only in onAdLoaded; together with the failure
                            // time, it drives the throttle in requestNewAdMobInterstitial.
                            interstitialLoadFail++;
                            interstitialLastFailTime = (int) Util.getCurrentTimestamp();
                        }
                    });

                    // A new entry starts unavailable and is marked ready only by onAdLoaded.
                    adMobInterstitialsMap.put(adId,interstitialAd);
                    adMobInterstitialAvail.put(adId,false);
                }
                catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    //An ad could not be shown right when it was needed. Requesting an ad for use sometime later.
    public void requestNewAdMobInterstitial(final String adId) {
        //Throttle requests after repeated load failures
        if( interstitialLoadFail < MAX_INTERSTITIAL_FAIL || ( ((int) Util.getCurrentTimestamp()) - interstitialLastFailTime) >= 120) {
            // For example, after three failures with the last one at 1000, requests are dropped
            // until the timestamp reaches 1120.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // A unit missing from the map goes to init. A unit that is already loaded also
                    // goes to init, which returns at once because the key exists.
                    if(adMobInterstitialsMap.containsKey(adId) && !adMobInterstitialsMap.get(adId).isLoaded()) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adMobInterstitialsMap.get(adId).loadAd(adRequest);

                        Track.trackCounter("ad_tracking","interstitial","requested","","","admob",Util.isOnline() + "","","");
                    }
                    else{
                        //The interstitial object may not exist, try to initialize it
                        initAdMobInterstitial(adId);
                    }
                }
            });
        }
    }

    public boolean isAdMobInterstitialAvail(String adId) {
        // Ready only when both maps know the unit and its flag is true.
        return (adMobInterstitialsMap.containsKey(adId) && adMobInterstitialAvail.containsKey(adId) &&adMobInterstitialAvail.get(adId));
    }

    public void displayAdMobInterstitial(final String adId, final String source) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Log.i("DTC", "Showing admob ad");

                    Track.trackCounter("ad_tracking", "interstitial", "view", source, "", "admob", Util.isOnline() + "", "", "");

                    // An unknown unit gives null here and throws; the catch logs it and starts
                    // init, so a later display can find an ad.
                    adMobInterstitialsMap.get(adId).show();
                }
                catch (Exception e){
                    Crashlytics.logException(e);
                    initAdMobInterstitial(adId);
                }
            }
        });
    }
}
