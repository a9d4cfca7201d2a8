/*
 * Checks the app start-up. It covers the application class, the banner ad toggled by Ads, a refId
 * reaching User and Crashlytics, and a counter joining the Track queue. The second test checks
 * that a refId stored by an earlier run reaches the trackers during the start itself.
 */
package com.fenrera.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startJoinsTheBridgesAndShowsTheBanner() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        AppActivity activity = TestSupport.startApp();

        AdView banner = TestSupport.find(activity.getWindow().getDecorView(), AdView.class);
        assertEquals(View.VISIBLE, banner.getVisibility());
        Ads.hideBannerAd("test");
        // Hiding and showing run through the main looper, so it is idled before the visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        Ads.showBannerAd("test");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A user stored after start-up is still read by User.get, and its refId is logged to
        // Crashlytics.
        Cocos2dxLocalStorage.setItem("wc_user.json", TestSupport.userJson("R42"));
        assertEquals("R42", User.get().getRefId());
        assertTrue(TestSupport.logs("Crashlytics").contains("setString rid=R42"));
        int queued = Track.get().getNumEntries();
        Track.trackCounter("game", "level", "start", "", "", "", "", "1", "");
        assertEquals(queued + 1, Track.get().getNumEntries());
    }

    @Test
    public void returningPlayersRefIdReachesTheTrackersDuringStart() throws Exception {
        TestSupport.storeUserOfEarlierRun("R9");
        TestSupport.startApp();

        assertTrue(TestSupport.logs("Crashlytics").contains("setString rid=R9"));
        assertTrue(TestSupport.logs("Firebase").contains("setUserProperty app _id R9"));
        // Because the user was stored before the start, the DTC tag must not log the no-data
        // message.
        assertFalse(TestSupport.logs("DTC").contains("No data for user yet."));
    }
}
