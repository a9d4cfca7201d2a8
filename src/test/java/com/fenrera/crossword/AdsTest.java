/*
 * Robolectric tests of the ad bridge, with the activity started by TestSupport before each test.
 * The rewarded video test reads the JS calls that TestSupport records. The interstitial tests idle
 * the main looper so that posted loads and reloads run. The backoff test counts load attempts in
 * the "AdMob" log lines and queued requests in the Track entries whose Class is "requested".
 */
package com.fenrera.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void rewardedVideoIsShownOnlyWhenCached() throws Exception {
        TestSupport.startApp();
        Ads.cacheLivesRewardedVideo();
        assertTrue(Ads.showLivesRewardedVideo());
        // The list is read before the second show, so the check at the end finds any JS call added
        // by that show.
        List<String> calls = TestSupport.jsCalls();
        assertTrue(calls.contains("adsObj.videoCached({\"location\":\"OutOfLives\",\"provider\":\"chartboost\"})"));
        assertTrue(calls.contains("adsObj.grantVideoReward({\"location\":\"OutOfLives\",\"reward\":1,"
                + "\"provider\":\"chartboost\"})"));
        // The shown video is used up: nothing is shown and JS hears nothing more.
        assertFalse(Ads.showLivesRewardedVideo());
        assertEquals(calls, TestSupport.jsCalls());
    }

    @Test
    public void interstitialLoadsShowsAndReloadsAfterClose() throws Exception {
        TestSupport.startApp();
        Ads.reloadInterstitialAds();
        // The load only finishes once the main looper runs, so nothing is available until idle().
        assertFalse(Ads.isInterstitialAvailable());
        idle();
        assertTrue(Ads.isInterstitialAvailable());
        Ads.displayInterstitial("level");
        // Closing the ad is expected to make JS spin the wheel; the ad is then used up and a new
        // one loads on the next idle.
        assertTrue(TestSupport.jsCalls().contains("spinnerObj.spinWheelFromAdClose()"));
        assertFalse(Ads.isInterstitialAvailable());
        idle();
        assertTrue(Ads.isInterstitialAvailable());
    }

    @Test
    public void threeFailedLoadsHoldRequestsBackFor120Seconds() throws Exception {
        AppActivity activity = TestSupport.startApp();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager net = shadowOf(cm);
        // Kept so that the network can be turned back on; a null active network makes
        // Util.isOnline() false.
        NetworkInfo online = cm.getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        Ads.reloadInterstitialAds();
        idle();
        for (int i = 0; i < 2; i++) {
            Ads.requestNewAdMobInterstitial();
            idle();
        }
        // The reload plus two requests give three failed loads.
        assertEquals(3, loads());
        int requested = tracked("requested");
        // A fourth request is held back: it starts no load and adds no "requested" entry.
        Ads.requestNewAdMobInterstitial();
        idle();
        assertEquals(3, loads());
        assertEquals(requested, tracked("requested"));

        // 120 s after the last failure a request goes out again; its success resets the count.
        TestSupport.setStatic(Interstitial.class, "interstitialLastFailTime",
                (int) Util.getCurrentTimestamp() - 120);
        net.setActiveNetworkInfo(online);
        // Any value at most now - 120 for the last failure time lets this request through.
        Ads.requestNewAdMobInterstitial();
        idle();
        assertEquals(4, loads());
        assertTrue(Ads.isInterstitialAvailable());
        net.setActiveNetworkInfo(null);
        Ads.displayInterstitial("level"); // the close requests a new ad, which fails once
        idle();
        // The success reset the count, so the close's failed load (the fifth) does not hold this
        // one back, and it is the sixth.
        Ads.requestNewAdMobInterstitial();
        assertEquals(6, loads());
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, where the ad callbacks are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int loads() {
        int n = 0;
        for (String line : TestSupport.logs("AdMob"))
            if (line.startsWith("interstitial loadAd"))
                n++;
        return n;
    }

    private static int tracked(String cls) throws Exception {
        int n = 0;
        for (JSONObject entry : Track.get().getTrackingData())
            if (cls.equals(entry.getJSONObject(Track.DATA).getString("Class")))
                n++;
        return n;
    }
}
