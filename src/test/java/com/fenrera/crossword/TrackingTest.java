/*
 * Robolectric tests of the native tracking queue: entries from Track.trackCounter are saved to
 * Cocos2dxLocalStorage under wc_native_track.json when the activity pauses, and are sent in
 * batches of two over a Controller's WebSocket to a local GameServerStandIn when it resumes. setUp
 * launches the activity with a user from an earlier run and starts the server, and serverUri reads
 * that server's port through awaitPort. The second test feeds acks straight into
 * Track.respHandler, and the third drives a Controller alone to check send order while its socket
 * opens.
 */
package com.fenrera.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gameserver.GameServerStandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private ActivityController<AppActivity> app;
    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        TestSupport.storeUserOfEarlierRun("R7");
        app = TestSupport.launch();
        server = new GameServerStandIn(0, null);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(1000);
    }

    private String serverUri() throws Exception {
        return "ws://127.0.0.1:" + server.awaitPort() + "/ws";
    }

    /**
     * A fresh Track, as the start makes it, talking to the given controller.
     */
    private Track newTrack(Controller controller) throws Exception {
        // Clearing the cached Track first makes Track.get() build a new one, which picks up the
        // controller set on the next line.
        Track.track = null;
        Track.trackController = controller;
        return Track.get();
    }

    private static void track(String order) {
        // Only the fourth field varies, so entries differ by their order text, which the first
        // test also makes long enough to overflow a batch.
        Track.trackCounter("game", "level", "start", order, "", "", "", "1", "");
    }

    private static int headId(Track track) throws Exception {
        // The head is the oldest queued entry, the one a sync ack has to name to remove anything.
        return track.getTrackingData().get(0).getInt(Track.TRACKID);
    }

    private static JSONObject ack(int trackId, int savedCount) throws Exception {
        // Both values go as strings, so ack(12, 2) gives {"trackId":"12","savedCount":"2"}.
        return new JSONObject().put("trackId", "" + trackId).put("savedCount", "" + savedCount);
    }

    private static int storedEntries() throws Exception {
        // Reads the saved file back, so it counts what the last save wrote rather than the live
        // queue.
        return new JSONObject(Cocos2dxLocalStorage.getItem("wc_native_track.json")).getJSONArray(Track.DATA).length();
    }

    @Test
    public void theQueueIsSavedOnPauseAndSentTwoAtATimeOnResume() throws Exception {
        Track.trackController = new Controller(serverUri());
        final Track track = Track.get();
        track("a");
        track("b");
        track("c");
        app.pause();
        assertEquals(3, storedEntries());

        app.resume();
        // Three entries go as a batch of two and then one; the queue must empty and the server
        // must count all three.
        TestSupport.await(() -> track.getNumEntries() == 0 && server.getTrackedCount() == 3);
        assertEquals(0, storedEntries());
        // The sync also stamps lastSync in the saved file, which the next resume is measured
        // against.
        assertTrue(new JSONObject(Cocos2dxLocalStorage.getItem("wc_native_track.json")).getLong("lastSync") > 0);

        // a second resume within 300 s sends nothing
        StringBuilder longText = new StringBuilder();
        // Two entries of 300 characters make the next two-entry batch too large to send, and
        // "short" then forms a batch of its own.
        for (int i = 0; i < 300; i++)
            longText.append('x');
        track(longText.toString());
        track(longText.toString());
        track("short");
        app.pause();
        app.resume();
        // Replies reach the test through the main looper, which is idled by hand here, giving any
        // sync about 300 ms to show before the counts are checked.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, track.getNumEntries());
        assertEquals(3, server.getTrackedCount());

        // a batch too large to send is dropped and the next one goes at once
        track.syncPendingTracking(false, true);
        // The forced sync drops the two long entries unsent and sends "short" at once, so the
        // server count goes from 3 to 4 and the queue empties.
        TestSupport.await(() -> track.getNumEntries() == 0 && server.getTrackedCount() == 4);
    }

    @Test
    public void acksRemoveOnlyTheHeadOnceAndAFailedSyncDropsTwo() throws Exception {
        // no refId: the acks start no further syncs
        Cocos2dxLocalStorage.setItem("wc_user.json", TestSupport.userJson(""));
        Track track = newTrack(new Controller(TestSupport.NO_SERVER));
        for (int i = 0; i < 8; i++)
            track(String.valueOf(i));

        // The count runs 8, then 6 after a good ack of 2, stays 6 after a stale ack and after a
        // wrong-id ack, then 4 after a failed sync.
        Track.respHandler("sync", ack(headId(track), 2), true);
        assertEquals(6, track.getNumEntries());
        // The test takes ids to rise by one per entry, so this names the head that the first ack
        // already removed.
        Track.respHandler("sync", ack(headId(track) - 2, 2), true);
        assertEquals("a repeated ack is ignored", 6, track.getNumEntries());
        Track.respHandler("sync", ack(headId(track) + 1, 2), true);
        assertEquals("an ack that is not the head removes nothing", 6, track.getNumEntries());
        // savedCount is 5 but only two entries go, and the storage check below shows the shortened
        // queue was saved again.
        Track.respHandler("sync", ack(headId(track), 5), false);
        assertEquals("a failed sync drops two", 4, track.getNumEntries());
        assertEquals(4, storedEntries());
    }

    @Test
    public void messagesSentWhileTheSocketOpensGoOutInOrderUnlessCleared() throws Exception {
        final List<String> replies = new ArrayList<>();
        // Overriding processResponse collects each server reply in arrival order instead of
        // handing it on.
        Controller controller = new Controller(serverUri()) {
            @Override
            public void processResponse(String payload) {
                replies.add(payload);
            }
        };
        controller.sendRequest("track", "sync", batch("1"));
        // Called while the socket is still opening, this discards batch 1 queued before it, so
        // only 2 and 3 are answered.
        controller.clearPreviousMessages();
        controller.sendRequest("track", "sync", batch("2"));
        controller.sendRequest("track", "sync", batch("3"));

        TestSupport.await(() -> replies.size() == 2);
        assertEquals("2", new JSONObject(replies.get(0)).getJSONObject("data").getString("trackId"));
        assertEquals("3", new JSONObject(replies.get(1)).getJSONObject("data").getString("trackId"));
        // With the socket now open, a new message goes straight out and brings the third reply.
        controller.sendRequest("track", "sync", batch("4"));
        TestSupport.await(() -> replies.size() == 3);
    }

    private static HashMap<String, String> batch(String trackId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("trackId", trackId);
        // The tracking value is a JSON array written as a string, holding one entry.
        map.put("tracking", "[{\"Kingdom\":\"game\"}]");
        return map;
    }
}
