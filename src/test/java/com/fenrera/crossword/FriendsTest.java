/*
 * Tests Friends' four jobs. It fetches playing and invitable friends through the Graph file, and
 * syncs the server's friend list from a local WebSocket game server. It downloads invitable
 * friends' pictures from a local HTTP server, and picks random invitables. Results are checked in
 * local storage, under wc_friends.json and friendsData<N>.json, and in the JSBridge callbacks.
 * tearDown clears the Facebook properties and stops whichever servers a test started.
 */
package com.fenrera.crossword;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private static final String CB = "fbWrapperObj.jsbCallBack(";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppActivity activity;
    private GameServerStandIn server;
    private HttpServer http;

    @Before
    public void setUp() throws Exception {
        // as on Android: a missing or unreadable picture file decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        System.setProperty("facebook.user.id", "1001");
        activity = TestSupport.startApp();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.graph.file");
        if (server != null)
            server.stop(1000);
        if (http != null)
            http.stop(0);
    }

    /** Signs in through the login dialog, as the JS layer does. */
    private void signIn() {
        FacebookWrapper.login("public_profile,user_friends");
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * Writes a Graph file that answers /me/friends with the playing list and /me/invitable_friends
     * with the invitable list, each wrapped in a data field. It then points facebook.graph.file at
     * that file.
     */
    private void graph(JSONArray playing, JSONArray invitable) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), new JSONObject().put("/me/friends", new JSONObject().put("data", playing))
                .put("/me/invitable_friends", new JSONObject().put("data", invitable)).toString().getBytes("UTF-8"));
        System.setProperty("facebook.graph.file", file.getPath());
    }

    /**
     * Parses the stored friends record; this throws if nothing was stored.
     */
    private static JSONObject stored() throws Exception {
        return new JSONObject(Cocos2dxLocalStorage.getItem("wc_friends.json"));
    }

    @Test
    public void attemptUpdateFetchesPlayingThenInvitableFriendsOncePerDay() throws Exception {
        graph(new JSONArray("[{\"id\":\"1\",\"name\":\"Al\"}]"), new JSONArray("[{\"name\":\"Bo\"},{\"name\":\"Cy\"}]"));
        signIn();
        int before = TestSupport.jsCalls().size();
        // The first update issues two Graph calls, with apiId 1 for playing friends and apiId 2
        // for invitable friends. Each response is stored under its own friendsData file.
        Friends.attemptUpdate();

        assertTrue(TestSupport.jsCalls().contains(CB + "{\"type\":\"api\",\"data\":\"friendsData1.json\",\"apiId\":1})"));
        assertTrue(TestSupport.jsCalls().contains(CB + "{\"type\":\"api\",\"data\":\"friendsData2.json\",\"apiId\":2})"));
        assertEquals("Al", new JSONObject(Cocos2dxLocalStorage.getItem("friendsData1.json"))
                .getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals("Cy", new JSONObject(Cocos2dxLocalStorage.getItem("friendsData2.json"))
                .getJSONArray("data").getJSONObject(1).getString("name"));
        // wc_friends.json merges both lists and stamps lastUpdate on the scale of
        // Util.getCurrentTimestamp. The stamp is checked to be less than 60 from now.
        JSONObject friends = stored();
        assertEquals("Al", friends.getJSONArray("playingFriends").getJSONObject(0).getString("name"));
        assertEquals("Bo", friends.getJSONArray("invitableFriends").getJSONObject(0).getString("name"));
        assertEquals(2, friends.getJSONArray("invitableFriends").length());
        assertTrue(Util.getCurrentTimestamp() - friends.getLong("lastUpdate") < 60);

        // fetched today: no second Graph call
        int after = TestSupport.jsCalls().size();
        // The first update adds exactly two callbacks, so the second update can be checked for
        // adding none.
        assertEquals(before + 2, after);
        Friends.attemptUpdate();
        assertEquals(after, TestSupport.jsCalls().size());
    }

    @Test
    public void syncPsFriendsStoresTheServersFriends() throws Exception {
        File list = tmp.newFile();
        Files.write(list.toPath(), "{\"Friends\":[{\"refId\":\"R7\",\"name\":\"Di\"}]}".getBytes("UTF-8"));
        // Port 0 lets the game server pick a free port, which awaitPort returns. The server
        // answers with the friend list read from this file.
        server = new GameServerStandIn(0, list);
        server.start();
        Friends.friendsController = new Controller("ws://127.0.0.1:" + server.awaitPort() + "/ws");
        // The stored user carries fbid 1001, matching the signed-in Facebook user from setUp.
        Cocos2dxLocalStorage.setItem("wc_user.json", new JSONObject(TestSupport.userJson("R42"))
                .put("fbid", "1001").toString());
        signIn();

        Friends.syncPsFriends();
        // The sync finishes off the test thread, so the test polls until the stored friends record
        // mentions Di.
        TestSupport.await(() -> {
            String text = Cocos2dxLocalStorage.getItem("wc_friends.json");
            return text != null && text.contains("Di");
        });
        JSONObject friends = stored();
        assertEquals("R7", friends.getJSONArray("psFriends").getJSONObject(0).getString("refId"));
        assertTrue(Util.getCurrentTimestamp() - friends.getLong("lastPsUpdate") < 60);
    }

    @Test
    public void downloadsInvitablePicturesAndPicksRandomInvitables() throws Exception {
        // The same 7x5 PNG is served for every path. This lets the downloaded files be compared
        // byte for byte and their decoded sizes be checked.
        Bitmap picture = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        JSONArray invitable = new JSONArray();
        for (String name : new String[]{"Bo", "Cy"})
            invitable.put(new JSONObject().put("name", name).put("picture", new JSONObject()
                    .put("data", new JSONObject().put("url", base + name + ".png"))));
        graph(new JSONArray(), invitable);
        Bitmap[] bitmaps = new Bitmap[3];
        String[] names = new String[3];

        // The test expects -2 before any update, -3 after an update while signed out, and -4 once
        // friends are known but no pictures are on disk.
        assertEquals(-2, Friends.getRandomInvitable(bitmaps, names, 2));
        Friends.attemptUpdate(); // signed out: no friends fetched
        assertEquals(-3, Friends.getRandomInvitable(bitmaps, names, 2));
        signIn();
        Friends.attemptUpdate();
        assertEquals(-4, Friends.getRandomInvitable(bitmaps, names, 2));

        // Each picture is saved in the files directory as <name>.jpg, although the bytes served
        // are PNG.
        Friends.downloadTopKInvitableFriends(2);
        File bo = new File(Util.getFilesDirPath() + "Bo.jpg");
        File cy = new File(Util.getFilesDirPath() + "Cy.jpg");
        // Downloads finish in the background, so the test polls until both files are non-empty.
        TestSupport.await(() -> bo.length() > 0 && cy.length() > 0);
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(bo.toPath()));
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(cy.toPath()));

        // The return value is the index of the friend placed in the last slot, names[1], and the
        // two slots hold different friends.
        int last = Friends.getRandomInvitable(bitmaps, names, 2);
        assertEquals(last == 0 ? "Bo" : "Cy", names[1]);
        assertNotEquals(names[0], names[1]);
        // Width 7 and height 5 show the bitmaps were decoded from the downloaded PNG files.
        assertEquals(7, bitmaps[0].getWidth());
        assertEquals(5, bitmaps[1].getHeight());
        // steps of 0, 1, 2 from any start run past the two friends and wrap to the first
        assertEquals(0, Friends.getRandomInvitable(bitmaps, names, 3));
        assertEquals("Bo", names[2]);
    }
}
