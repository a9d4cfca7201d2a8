/*
 * Tests FacebookWrapper's login, app request, link share and Graph API calls. Each call starts an
 * activity for result, and the answer helper hands a result code back the way Android would. The
 * wrapper's reply is read from the scripts logged under the JSBridge tag, each of the form
 * fbWrapperObj.jsbCallBack({...}). The facebook.user.id property gives the signed-in user id 1001.
 * The facebook.graph.file property names a JSON file keyed by Graph path, which answers onApi.
 */
package com.fenrera.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest {
    /**
     * This is the prefix of every callback script. lastCallback strips it and the closing
     * parenthesis, then parses what remains as JSON.
     */
    private static final String CB = "fbWrapperObj.jsbCallBack(";
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // Set before the app starts, so the user id 1001 is in place from the first login on.
        System.setProperty("facebook.user.id", "1001");
        activity = TestSupport.startApp();
    }

    @After
    public void tearDown() {
        // Both properties are cleared so they do not carry into other tests in the same JVM.
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.graph.file");
    }

    /** Hands back the result of the activity the SDK started, as Android does. */
    private Intent answer(int requestCode, int resultCode) {
        // Takes the next activity started for result and checks the request code the test expects:
        // 64206 for login, 64207 for share, 64213 for app requests. It then delivers resultCode
        // with an empty Intent. The started intent is returned so callers can check its action or
        // data.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadow.receiveResult(started.intent, resultCode, new Intent());
        return started.intent;
    }

    private static JSONObject lastCallback() throws Exception {
        List<String> calls = TestSupport.jsCalls();
        String last = calls.get(calls.size() - 1);
        assertTrue(last, last.startsWith(CB));
        // For example, fbWrapperObj.jsbCallBack({"type":"login"}) yields {"type":"login"}. The
        // assertion fails if the last script is not a callback.
        return new JSONObject(last.substring(CB.length(), last.length() - 1));
    }

    @Test
    public void loginSendsTokenAndPermissionsAndLogoutClearsThem() throws Exception {
        FacebookWrapper.login("public_profile,email");
        assertEquals("com.facebook.stub.LOGIN", answer(64206, Activity.RESULT_OK).getAction());

        String token = FacebookWrapper.getAccessToken();
        assertFalse(token.isEmpty());
        assertEquals("1001", FacebookWrapper.getUserID());
        // A successful login replies with success 0, the token just read back and the requested
        // permissions as one comma-separated string.
        assertEquals(CB + "{\"type\":\"login\",\"success\":0,\"accessToken\":\"" + token
                + "\",\"permissions\":\"public_profile,email\"})", TestSupport.jsCalls().get(0));

        FacebookWrapper.logout();
        assertEquals("", FacebookWrapper.getUserID());
        assertEquals("", FacebookWrapper.getAccessToken());
    }

    @Test
    public void loginCancelAndMixedPermissions() throws Exception {
        FacebookWrapper.login("email");
        answer(64206, Activity.RESULT_CANCELED);
        assertEquals(CB + "{\"type\":\"login\",\"success\":-1})", TestSupport.jsCalls().get(0));
        assertEquals("", FacebookWrapper.getAccessToken());

        // read and publish permissions in one list are refused before any login starts
        for (String mixed : new String[]{"email,publish_actions", "public_profile,manage_pages"}) {
            try {
                FacebookWrapper.login(mixed);
                fail(mixed);
            } catch (com.facebook.i expected) {
            }
        }
        // No dialog was started and no callback was sent for either refused list, so only the
        // earlier cancel callback is logged.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, TestSupport.jsCalls().size());

        // Publish permissions alone, without read permissions, are accepted and echoed back in the
        // callback.
        FacebookWrapper.login("publish_actions,manage_pages");
        answer(64206, Activity.RESULT_OK);
        assertEquals("publish_actions,manage_pages", lastCallback().getString("permissions"));
    }

    @Test
    public void appRequestsAnswerRecipientsOrShowNoFriends() throws Exception {
        // With recipients, the reply echoes the to list and carries a non-empty request id.
        FacebookWrapper.appRequests("{\"message\":\"m\",\"to\":\"11,22\"}");
        answer(64213, Activity.RESULT_OK);
        JSONObject out = lastCallback();
        assertEquals("appRequest", out.getString("type"));
        assertEquals(0, out.getInt("success"));
        assertEquals("11,22", out.getString("to"));
        assertFalse(out.getString("request").isEmpty());

        FacebookWrapper.appRequests("{\"message\":\"m\"}");
        answer(64213, Activity.RESULT_OK);
        // The toast is posted to the main looper, so the looper is idled before the toast text is
        // read. No callback is sent in this case.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_friends), ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestSupport.jsCalls().size());

        FacebookWrapper.appRequests("{\"to\":\"11\"}");
        answer(64213, Activity.RESULT_CANCELED);
        // A cancelled request replies with request -2 and success 1, in exactly this key order.
        assertEquals(CB + "{\"type\":\"appRequest\",\"request\":-2,\"success\":1})",
                TestSupport.jsCalls().get(1));
    }

    @Test
    public void shareLinkAnswersPostId() throws Exception {
        String link = "{\"link\":\"https://example.org\",\"title\":\"t\",\"text\":\"x\","
                + "\"image\":\"https://example.org/i.png\"}";
        FacebookWrapper.shareLink(link);
        // The intent started for the share carries the link as its data string.
        assertEquals("https://example.org", answer(64207, Activity.RESULT_OK).getDataString());
        JSONObject out = lastCallback();
        assertEquals("linkShare", out.getString("type"));
        assertEquals(0, out.getInt("success"));
        assertFalse(out.getString("postId").isEmpty());

        FacebookWrapper.shareLink(link);
        answer(64207, Activity.RESULT_CANCELED);
        // A cancelled share replies with success 1 and no postId.
        assertEquals(CB + "{\"type\":\"linkShare\",\"success\":1})", TestSupport.jsCalls().get(1));

        // the image is optional: without it the share still opens
        FacebookWrapper.shareLink("{\"link\":\"https://example.org\"}");
        assertEquals("https://example.org", answer(64207, Activity.RESULT_OK).getDataString());
    }

    @Test
    public void onApiSendsNothingWithoutTokenOrWithBadParameters() throws Exception {
        // The Graph response for /me comes from this temporary file, named by facebook.graph.file.
        File graph = File.createTempFile("graph", ".json");
        graph.deleteOnExit();
        Files.write(graph.toPath(), "{\"/me\":{\"id\":\"1001\"}}".getBytes("UTF-8"));
        System.setProperty("facebook.graph.file", graph.getPath());

        FacebookWrapper.onApi("/me", "GET", "{}", 7);
        FacebookWrapper.login("public_profile");
        answer(64206, Activity.RESULT_OK);
        int calls = TestSupport.jsCalls().size();
        // Unparseable parameters and a path the Graph file does not hold also produce no callback.
        FacebookWrapper.onApi("/me", "GET", "not json", 7);
        FacebookWrapper.onApi("/unknown", "GET", "{}", 7);
        assertEquals(calls, TestSupport.jsCalls().size());
        // None of the three calls stored a response under friendsData7.json, the name built from
        // apiId 7.
        assertNull(Cocos2dxLocalStorage.getItem("friendsData7.json"));

        // On success the response is stored under friendsData<apiId>.json, and the callback
        // carries that name instead of the data.
        FacebookWrapper.onApi("/me", "GET", "{\"fields\":\"id\"}", 7);
        assertEquals(CB + "{\"type\":\"api\",\"data\":\"friendsData7.json\",\"apiId\":7})",
                TestSupport.jsCalls().get(calls));
        assertEquals("1001", new JSONObject(Cocos2dxLocalStorage.getItem("friendsData7.json")).getString("id"));
    }
}
