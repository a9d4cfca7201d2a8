/*
 * Tests how InstallReceiver handles INSTALL_REFERRER broadcasts. The raw referrer is forwarded to
 * trackers, and a tracked entry is queued with fields parsed from the utm_ pairs. Timed follow-ups
 * are run by advancing the main looper: storing the referrer code in the native flags file, and
 * sending the queue to a game server. receive builds the broadcast, and lastTracked reads the
 * newest queue entry.
 */
package com.fenrera.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import gameserver.GameServerStandIn;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    private static final String FLAGS = "wc_native_flags.json";

    @Test
    public void referrerToAProcessWithNoActivityIsReportedTriedAndSynced() throws Exception {
        // A user is stored as by an earlier run, then the process state is cleared without
        // starting any activity. The receiver thus runs in a process with no activity.
        TestSupport.storeUserOfEarlierRun("R7");
        TestSupport.newProcess();
        GameServerStandIn server = new GameServerStandIn(0, null);
        server.start();
        try {
            Track.trackController = new Controller("ws://127.0.0.1:" + server.awaitPort() + "/ws");
            String referrer = "utm_source=s&utm_medium=m&utm_term=ref&utm_content=CODE1";
            receive(referrer);
            for (String tag : new String[]{"Adjust", "GoogleAnalytics", "Tapjoy"})
                assertTrue(tag, TestSupport.logs(tag).contains("referrer " + referrer));
            // With a stored refId the entry is tagged react. There is no utm_campaign, so Genus is
            // empty.
            assertEquals("react;s;m;ref;CODE1;", lastTracked());
            assertTrue(TestSupport.logs("Answers").toString().contains("logCustom react {"));
            assertTrue(TestSupport.logs("Firebase").contains(
                    "logEvent react {campaign=, content=CODE1, medium=m, source=s, term=ref}"));

            // Nothing is stored after 9 seconds, and tryReferrer holds CODE1 after one more
            // second, so the flag is written between 9 and 10 seconds in.
            ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
            assertNull(Cocos2dxLocalStorage.getItem(FLAGS));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("CODE1", new JSONObject(Cocos2dxLocalStorage.getItem(FLAGS)).getString("tryReferrer"));

            final int queued = Track.get().getNumEntries();
            // Twenty more seconds let the queue be sent. The server's tracked count must reach the
            // queue size read just before.
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            TestSupport.await(() -> server.getTrackedCount() == queued);
        } finally {
            server.stop(1000);
        }
    }

    @Test
    public void referrerParsingAndAUserWithoutRefId() throws Exception {
        TestSupport.startApp();
        Cocos2dxLocalStorage.setItem("wc_user.json", TestSupport.userJson(""));
        // No referrer extra and a user with an empty refId give the install tag and source
        // unknown.
        receive(null);
        assertEquals("install;unknown;;;;", lastTracked());

        // %3D and %26 are decoded, a pair without "=" is skipped, no utm_source gives "unknown".
        receive("utm_medium%3Dm%26junk%26utm_term%3Dref%26utm_content%3DC2%26utm_campaign=x");
        assertEquals("install;unknown;m;ref;C2;x", lastTracked());

        // Without a refId the code is tried after 30 s and only tracked as missing.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals("install;unknown;m;ref;C2;x", lastTracked());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After 30 seconds the code is queued only as missing refid, and no flags file is written.
        assertEquals("install;code;missing;refid;C2;", lastTracked());
        assertNull(Cocos2dxLocalStorage.getItem(FLAGS));
    }

    private static void receive(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // The extra is left out when null, so the missing-referrer case is covered.
        if (referrer != null)
            intent.putExtra("referrer", referrer);
        new InstallReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    /**
     * Kingdom to Genus of the last queued tracking entry, joined with ';'.
     */
    private static String lastTracked() throws Exception {
        // This throws if the queue is empty; every caller reads it after a receive.
        List<JSONObject> queue = Track.get().getTrackingData();
        JSONObject data = queue.get(queue.size() - 1).getJSONObject(Track.DATA);
        StringBuilder fields = new StringBuilder(data.getString("Kingdom"));
        for (String key : new String[]{"Phylum", "Class", "Order", "Family", "Genus"})
            fields.append(';').append(data.getString(key));
        return fields.toString();
    }
}
