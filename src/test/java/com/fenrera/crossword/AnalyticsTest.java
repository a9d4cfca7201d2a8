/*
 * Robolectric tests that drive the Analytics calls after a fresh app start. They check which calls
 * reach which tracker by reading the log lines each tracker writes under its own tag. They also
 * check which calls add entries to the Track queue. Every test starts through
 * TestSupport.startApp, which clears the process-wide statics. Queue sizes are therefore read as a
 * baseline after the start, not assumed to be zero. The install and refId tests also read the last
 * queued entry's DATA object field by field.
 */
package com.fenrera.crossword;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void appStartsAdjustAndFollowsResumeAndPause() throws Exception {
        // The started activity stays resumed, while the second one is built, resumed and then
        // paused. Together they give Adjust two onResume lines followed by one onPause.
        TestSupport.startApp();
        Robolectric.buildActivity(AppActivity.class).setup().pause();
        List<String> adjust = TestSupport.logs("Adjust");
        // The first Adjust line must be onCreate followed by one token without spaces and the
        // production environment. The token's value itself is not checked.
        assertTrue(adjust.get(0).matches("onCreate \\S+ production"));
        assertEquals(asList("onResume", "onResume", "onPause"), adjust.subList(1, adjust.size()));
    }

    @Test
    public void everyEventMethodReachesItsTracker() throws Exception {
        TestSupport.startApp(); // runs Analytics.init
        // The baseline is read after start-up, since the start may already have queued entries.
        int queued = Track.get().getNumEntries();
        Analytics.setAppOpen();
        Analytics.setUserId("R1");
        Analytics.setDeviceInfo("arm64", 1080, 1920, "Pixel", "d1", "DE", true);
        Analytics.screenView("home");
        Analytics.purchase(true, 0.99f, "USD", "coins", "consumable", "sku1", "o1", "shop", "cb");
        Analytics.purchaseBegin(0.99f, "USD", "coins", "consumable", "sku1");
        Analytics.spendVirtualCurrency("hint", "diamonds", 5);
        Analytics.share("facebook", "level", "puzzle", "7");
        Analytics.rating(5, "app");
        Analytics.signUp("facebook", "R1", true);
        Analytics.login("facebook", "home", true);
        Analytics.invite("facebook", "home", 3);
        Analytics.levelStart("7");
        Analytics.levelEnd("7", 120, true);
        Analytics.customEvent("pg", "n", "k", "p", "c", "o", "f", "g", 2, "opp");
        Analytics.sendReport("report");
        Analytics.install("install", "s", "m", "t", "c", "camp");
        Analytics.userSyncStart(true);
        Analytics.userSyncEnd(true, "sync", false);
        Analytics.refIdMissing(3);
        Analytics.crashEvent("err", "why", "1.0");
        Analytics.alarmErrorEvent("1");
        Analytics.alarmEvent("2");
        Analytics.alarmEventFor("3", "daily");
        Analytics.notifSentEventFor("4", "daily", "title", "msg");
        Analytics.notifNotSentEventFor("5", "daily", "quiet");

        // Of all the calls above, only install and crashEvent are expected to add to the queue, so
        // the count grows by exactly two.
        assertEquals(queued + 2, Track.get().getNumEntries()); // install and crash
        assertTrue(TestSupport.logs("Firebase").contains("logEvent level_end {level=7, score=120, success=true}"));
        assertTrue(TestSupport.logs("Answers").contains("logCustom alarm_not_sent_5 {type=daily, reason=quiet}"));
        List<String> crashlytics = TestSupport.logs("Crashlytics");
        assertTrue(crashlytics.contains("setString device_width=1080"));
        assertTrue(crashlytics.contains("log 1 DTC pg;n;k;p;c;o;f;g;2;opp"));
        // The amount is the float 0.99f widened to double, which prints as 0.9900000095367432, so
        // the log line must carry that exact text.
        assertTrue(TestSupport.logs("Adjust").contains("trackEvent pdbqqr 0.9900000095367432 USD {}"));
        assertTrue(TestSupport.logs("CBAnalytics").contains(
                "trackInAppGooglePlayPurchaseEvent coins consumable 0.99 USD sku1 shop cb"));
    }

    @Test
    public void installSkipsANullSourceAndBlanksOtherNulls() throws Exception {
        TestSupport.startApp();
        int queued = Track.get().getNumEntries();
        // A null source drops the install event entirely: nothing is queued and Firebase logs no
        // install event.
        Analytics.install("install", null, "m", "t", "c", "camp");
        assertEquals(queued, Track.get().getNumEntries());
        assertFalse(TestSupport.logs("Firebase").toString().contains("logEvent install"));

        Analytics.install("install", "s", null, null, null, null);
        List<JSONObject> queue = Track.get().getTrackingData();
        JSONObject data = queue.get(queue.size() - 1).getJSONObject(Track.DATA);
        // The remaining null fields become empty strings, so joining Kingdom through Genus gives
        // "install;s;;;;".
        assertEquals("install;s;;;;", data.getString("Kingdom") + ";" + data.getString("Phylum") + ";"
                + data.getString("Class") + ";" + data.getString("Order") + ";" + data.getString("Family")
                + ";" + data.getString("Genus"));
        assertTrue(TestSupport.logs("Firebase").contains("logEvent install {campaign=, content=, medium=, source=s, term=}"));
    }

    @Test
    public void installAndIncentEventsFireOncePerRefId() throws Exception {
        TestSupport.startApp();
        // R1 comes twice, R2 once and the empty refId twice. This shows whether a repeated refId
        // fires again.
        for (String refId : new String[]{"R1", "R1", "R2", "", ""}) {
            Analytics.installEvent(refId);
            Analytics.incentLevelComplete(refId);
        }
        List<String> fired = new ArrayList<>();
        for (String line : TestSupport.logs("Adjust"))
            if (line.startsWith("trackEvent "))
                fired.add(line.split(" ")[1] + " " + line.replaceAll(".*refid=([^,]*),.*", "$1"));
        // R1 fires both events and its repeat fires nothing. R2 fires both. The empty refId yields
        // one qrcjl6 event and no c01sz8 event, and its second pass adds nothing.
        assertEquals(asList("c01sz8 R1", "qrcjl6 R1", "c01sz8 R2", "qrcjl6 R2", "qrcjl6 "), fired);
    }
}
