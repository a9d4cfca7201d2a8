/*
 * Connects the game's script layer to Facebook login, game requests, link sharing and Graph API
 * calls. Script code calls the static entry points with comma-separated strings or JSON strings.
 * Results come back asynchronously through Util.sendJSCallBack as a JSON object whose "type" field
 * names the finished operation and whose "success" field holds the outcome. setActivity must run
 * before get(), which lazily builds the one instance; its constructor creates the shared callback
 * manager, both dialogs and the login registration. Graph API responses are stored in local
 * storage, and script only receives the storage key.
 */
package com.fenrera.crossword;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.d;
import com.facebook.g;
import com.facebook.i;
import com.facebook.l;
import com.facebook.login.LoginClient;
import com.facebook.login.f;
import com.facebook.login.f$1;
import com.facebook.q;
import com.facebook.r;
import com.facebook.share.a.a_2;
import com.facebook.share.a.b_2;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper
{
    /**
     * Field names for the JSON payloads exchanged with script; KEY_TO carries comma-separated
     * friend IDs both into appRequests and back out of the game request result.
     */
    public static final String KEY_REQ_ID = "request";
    public static final String KEY_TO = "to";
    public static final String KEY_ERROR = "error";
    public static final String SUCCESS = "success";
    public static final String KEY_POST_ID = "postId";

    /**
     * Script-side function that receives every callback payload sent from this class.
     */
    private static final String CALLBACK_FUNCTION = "fbWrapperObj.jsbCallBack";
    /**
     * Codes sent as the "success" field for game request and share payloads: 0 success, 1 cancel,
     * 2 error; login payloads use 0 or -1 instead.
     */
    enum LOGIN_RESULT {SUCCESS(0), CANCEL(1), ERROR(2);

        private int value;

        LOGIN_RESULT(int value)
        {
            this.value = value;
        }

        public final int getValue()
        {
            return value;
        }
    }
    static final String TAG = "DTC/FB";
    /**
     * If this text appears anywhere in the permission string given to login, the whole list is
     * checked as a publish request.
     */
    static final String PUBLISH_ACTIONS = "publish_actions";
    /**
     * Created by get(); appRequests, shareLink and login read its dialogs and manager, so get()
     * must have succeeded before them.
     */
    static FacebookWrapper fbWrapperObj;
    public a_2 gameRequestDialog;
    public f loginManager;
    private b_2 shareDialog;
    /**
     * Static so getCallbackManager works without the instance; every run of initFbSDK replaces it
     * with a new one.
     */
    private static d callbackManager;

    /**
     * Must be set before get(), because the dialogs are built on it and login starts its flow from
     * it.
     */
    private static Activity activity = null;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public a_2 getGameRequestDialog() {
        return gameRequestDialog;
    }


    /**
     * Returns null until initFbSDK has reached the step that creates the manager.
     */
    public 	static d getCallbackManager()
    {
        return callbackManager;
    }

    /**
     * Private, so the only way to an instance is get(), and all SDK setup happens once, here.
     */
    private FacebookWrapper ()
    {
        initFbSDK();
    }

    /**
     * Values passed to onApi as apiId; they choose the Friends handler and name the storage file,
     * e.g. 1 gives friendsData1.json. Only the first two get extra processing in onApi.
     */
    private static final int REQ_FRIENDS = 1;
    private static final int REQ_INVITABLE_FRIENDS = 2;
    private static final int REQ_ALL_OPEN = 3;
    private static final int REQ_DELETE_OPEN = 4;
    private static final int REQ_PHOTO_UPLOAD = 5;

    /**
     * Returns null, after logging, when no activity has been set, so callers must check the
     * result; otherwise the first call creates the instance and later calls reuse it.
     */
    public static FacebookWrapper get() 
    {
        if (activity == null) {
            Log.e("DTC", "Please set activity b4 init");
            return null;
        }

        if (fbWrapperObj == null)
            fbWrapperObj = new FacebookWrapper();
        return fbWrapperObj;
    }

    /**
     * All three registrations below share the one callback manager, so it has to be created before
     * gameRequestDialog and shareDialog are built. If any step throws, the exception is only
     * logged, and fields assigned after that step stay null.
     */
    public void initFbSDK() {
        try {
            Log.i("DTC", "Setting activity in FB sdk:" + activity);
            FacebookWrapper.setActivity(activity);
            l.a(activity);
            callbackManager = new com.facebook.internal.f();
            gameRequestDialog = new a_2(activity);
            // The game request result arrives here through the shared callback manager and is
            // turned into an appRequest payload for script.
            gameRequestDialog.a(callbackManager,
                    new g<a_2.a_3>() {
                        @Override
                        public void onSuccess(a_2.a_3 gameRequestResult) {
                            String requestId = gameRequestResult.a;
                            Log.i("DTC/GRD", "" + gameRequestResult.b);
                            Log.i("DTC/GRD", requestId);
                            JSONObject out = new JSONObject();
                            boolean showNofriend = false;
                            try {
                                out.put("type", TYPE_APP_REQUEST).put(KEY_REQ_ID, requestId);
                                out.put("success", LOGIN_RESULT.SUCCESS.getValue());
                                List<String> friends = gameRequestResult.b;
                                // Joins recipient IDs with a trailing comma, e.g. [11, 22] gives
                                // "11,22,", which the substring below trims to "11,22".
                                StringBuilder friendIds = new StringBuilder();
                                for (String fid : friends) {
                                    friendIds.append(fid);
                                    friendIds.append(",");
                                }
                                String ids = friendIds.toString();
                                int len =  ids.length();
                                // An empty recipient list leaves ids empty: no payload goes to
                                // script, no analytics event is logged, and the user sees the
                                // no-friends message instead.
                                if(len <= 0)
                                    showNofriend = true;
                                else {
                                    out.put(KEY_TO, ids.substring(0, len - 1));
                                    // Records the invite with the recipient count, e.g. 2 for the
                                    // example above.
                                    Analytics.invite(KEY_REQ_ID, "any", friends.size());
                                }
                            } catch (JSONException e) {
                                Crashlytics.logException(e);
                            }
                            if(showNofriend)
                                Util.showMessage(activity.getResources().getString(R.string.no_friends));
                            else
                                Util.sendJSCallBack(CALLBACK_FUNCTION, out.toString());
                        }

                        @Override
                        public void onCancel() {
                            Log.e("DTC", "error cancel");
                            JSONObject out = new JSONObject();
                            try {
                                // Cancel and error payloads put FBERROR (-2) where the request id
                                // would be, so script can tell no request was created.
                                out.put("type", TYPE_APP_REQUEST).put(KEY_REQ_ID, FBERROR);
                                out.put("success", LOGIN_RESULT.CANCEL.getValue());
                            } catch (JSONException e) {
                                Crashlytics.logException(e);
                            }
                            Util.sendJSCallBack(CALLBACK_FUNCTION, out.toString());
                        }

                        @Override
                        public void onError(i facebookException) {
                            JSONObject out = new JSONObject();
                            try {
                                out.put("type", TYPE_APP_REQUEST).put(KEY_REQ_ID, FBERROR);
                                out.put("success", LOGIN_RESULT.ERROR.getValue());
                                out.put("error", facebookException.getLocalizedMessage());
                            } catch (JSONException e) {
                                Crashlytics.logException(e);
                            }
                            Util.sendJSCallBack(CALLBACK_FUNCTION, out.toString());
                        }
                    });

            // Share results come through the same callback manager and are reported with type
            // linkShare and the post id on success.
            shareDialog = new b_2(activity);
            shareDialog.a(callbackManager,
                    new g<com.facebook.share.a_2.a_3>() {
                        @Override
                        public void onSuccess(com.facebook.share.a_2.a_3 result) {
                            Log.d(TAG, "share link success");
                            JSONObject out = new JSONObject();

                            try {
                                out.put("type", TYPE_LINK_SHARE);
                                out.put("postId", result.a);
                                out.put("success", LOGIN_RESULT.SUCCESS.getValue());
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                            Util.sendJSCallBack(CALLBACK_FUNCTION, out.toString());
                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "share link cancel");
                            JSONObject out = new JSONObject();

                            try {
                                out.put("type", TYPE_LINK_SHARE);
                                out.put("success", LOGIN_RESULT.CANCEL.getValue());
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                            Util.sendJSCallBack(CALLBACK_FUNCTION, out.toString());
                        }

                        @Override
                        public void onError(i error) {
                            Log.d(TAG, "share link error");
                            JSONObject out = new JSONObject();
                            try {
                                out.put("type", TYPE_LINK_SHARE);
                                out.put("error", error.getLocalizedMessage());
                                out.put("success", LOGIN_RESULT.ERROR.getValue());
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            Util.sendJSCallBack(CALLBACK_FUNCTION, out.toString());
                        }
                    });


            // The login callback is not registered through loginManager; it is wired into the
            // callback manager directly below.
            loginManager = f.a();
            g<com.facebook.login.g> loginCallback =
                    new g<com.facebook.login.g>() {
                        @Override
                        public void onSuccess(com.facebook.login.g loginResult) {
                            Log.d(TAG, "login success");
                            sendLoginCallBack(loginResult, LOGIN_RESULT.SUCCESS);
                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "login cancel");
                            sendLoginCallBack(null, LOGIN_RESULT.CANCEL);
                        }

                        @Override
                        public void onError(i error) {
                            Log.d(TAG, "login error");
                            sendLoginCallBack(null, LOGIN_RESULT.ERROR);
                        }
                    };
            // The registration below needs the concrete callback manager type. Any other type
            // throws, which aborts setup, and the outer catch only logs it. The login callback is
            // then bound under the key from the Login entry, wrapped together with loginManager.
            if (!(callbackManager instanceof com.facebook.internal.f))
                throw new i("Unexpected CallbackManager, please use the provided Factory.");
            ((com.facebook.internal.f) callbackManager)
                    .b(com.facebook.internal.f.b_2.Login.a(), new f$1(loginManager, loginCallback));
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sent as the request value in cancelled or failed game request payloads.
     */
    public static final int FBERROR = -2;

    /**
     * Values of the "type" field that tell script which operation a payload belongs to.
     */
    public static final String TYPE = "type";
    public static final String TYPE_APP_REQUEST = "appRequest";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_LINK_SHARE = "linkShare";
    public static final String TYPE_API = "api";
    public static final String TYPE_LOGOUT = "logout";

    /**
     * Keys for the login success payload and for API payloads.
     */
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String GRANTED_PERMISSIONS = "permissions";
    public static final String API_ID = "apiId";

    /**
     * Builds a game request from optional message, to and title fields and opens the dialog. The
     * result arrives through the handler registered in initFbSDK. A malformed JSON string throws
     * JSONException to the caller.
     */
    public static void appRequests(String parameters) throws JSONException
    {
        JSONObject jsonO = new JSONObject(parameters);

        GameRequestContent.b_2 content = new GameRequestContent.b_2();
        if (jsonO.has("message"))
            content.a = jsonO.getString("message");
        if (jsonO.has(KEY_TO))
        {
            String to = jsonO.getString(KEY_TO);

            // Splits on commas, e.g. "11,22" becomes two recipients.
            if (to != null)
                content.b = Arrays.asList(to.split(","));
            Log.d("DTC", "to = " + to.split(",").length + "," + to);
        }

        if (jsonO.has("title"))
            content.d = jsonO.getString("title");

        // Uses the singleton directly, so get() must already have created it.
        fbWrapperObj.gameRequestDialog.a(new GameRequestContent(content, (byte) 0));
    }

    /**
     * Splits the comma-separated permissions and checks every one of them against f.a. If
     * publish_actions appears, every permission must satisfy f.a; otherwise none may. For example,
     * "publish_actions,email" requires email to satisfy it. The first violation throws i before
     * any login starts.
     */
    public static void login(final String permissions){
        Log.d(TAG, "login attempt");
        // This relies on get() succeeding, which requires setActivity to have been called.
        if (fbWrapperObj == null)
            fbWrapperObj = FacebookWrapper.get();
        String[] permissionArray = permissions.split(",");
        f manager = fbWrapperObj.loginManager;
        Collection<String> permissionList = Arrays.asList(permissionArray);
        if (permissions.contains(PUBLISH_ACTIONS)) {
            if (permissionList != null) {
                for (String permission : permissionList) {
                    if (!f.a(permission))
                        throw new i(String.format("Cannot pass a read permission (%s) to a request for publish authorization",
                                permission));
                }
            }
        } else {
            if (permissionList != null) {
                for (String permission : permissionList) {
                    if (f.a(permission))
                        throw new i(String.format("Cannot pass a publish or manage permission (%s) to a request for read authorization",
                                permission));
                }
            }
        }
        // Builds the request from the checked list and starts it with the activity. The result
        // reaches sendLoginCallBack through loginCallback registered in initFbSDK.
        LoginClient.Request request = manager.a(permissionList);
        manager.a(new f.a_2(activity), request);
    }

    /**
     * On success, sends 0, the token value and the granted permissions joined by commas. Cancel
     * and error both send -1 with no further detail. loginResult is only read on success, so
     * callers pass null otherwise.
     */
    public static void sendLoginCallBack(com.facebook.login.g loginResult, LOGIN_RESULT result)
    {
        JSONObject out = new JSONObject();
        try {
            out.put("type", TYPE_LOGIN);
            if (result == LOGIN_RESULT.SUCCESS) {
                out.put(SUCCESS, 0);
                out.put(ACCESS_TOKEN, loginResult.a.d);
                String permissions = "";
                for (String s : loginResult.b)
                {
                    permissions += s + ",";
                }
                // Trims the trailing comma, e.g. "email,public_profile," becomes
                // "email,public_profile"; an empty set stays "".
                out.put(GRANTED_PERMISSIONS, permissions.length()>0?permissions.substring(0,permissions.length()-1):permissions);
            } else
                out.put(SUCCESS, -1);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        Util.sendJSCallBack(CALLBACK_FUNCTION, out.toString());
    }

    /**
     * Returns the token string only when a token exists and token.b() is false. When b() is true,
     * it only starts a refresh whose callbacks just log, and this call returns "", so callers have
     * to ask again later. With no token it also returns "".
     */
    public static String getAccessToken()
    {
        AccessToken token = AccessToken.a();
        String accessToken = "";
        if(isFacebookLoggedIn())
        {
            if(!token.b())
                accessToken = token.d;
            else
            {
                AccessToken.a(new AccessToken.a_2()
                {
                    @Override
                    public final void OnTokenRefreshed(AccessToken accessToken)
                    {
                        Log.d("DTC", "access token refreshed");
                    }

                    @Override
                    public final void OnTokenRefreshFailed(i exception)
                    {
                        Log.d("DTC", "access token failed to refresh");
                    }
                });
            }
        }

        Log.d(TAG, "returning access token = " + accessToken);
        return accessToken;
    }

    /**
     * Checks only that AccessToken.a() returns a token object.
     */
    public static boolean isFacebookLoggedIn() {
        return AccessToken.a() != null;
    }

    /**
     * Limit for the playing-friends request; invitable friends use 5000 instead.
     */
    private static final int NUM_FRIENDS_FETCHED = 200;

    // onApi expects the request parameters as a JSON string
    public static void getPlayingFriends(){
        JSONObject params = new JSONObject();
        try {
            // Requests each friend's name and a 200x200 picture.
            params.put("fields", "name,picture.width(200).height(200)");
            params.put("limit", NUM_FRIENDS_FETCHED);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        onApi("/me/friends", "GET", params.toString(), REQ_FRIENDS);
    }

    public static void getInvitableFriends(){
        JSONObject params = new JSONObject();
        try {
            params.put("fields", "name,picture.width(200).height(200)");
            params.put("limit", 5000);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        onApi("/me/invitable_friends", "GET", params.toString(), REQ_INVITABLE_FRIENDS);
    }

    /**
     * Converts the JSON parameters to a Bundle and sends the Graph request asynchronously. When
     * the response has a JSON body, it adds type and apiId, passes it to Friends for known ids,
     * stores it, and tells script the storage key. A missing token, unparseable parameters or a
     * response without a body send nothing back.
     */
    public static void onApi(final String url, final String method, final String parameters, final int apiId)
    {
        AccessToken accessToken = AccessToken.a();
        // For example, apiId 2 gives friendsData2.json; each id overwrites its own file on every
        // answered call.
        final String fileName = "friendsData" + apiId + ".json";
        if(accessToken == null)
        {
            Log.i("DTC", "DEBUG:: Not making api call as access token is null");
            return;
        }
        // A null or unrecognised method string falls back to GET.
        r httpMethod = r.GET;
        if (method != null) {
            switch (method) {
                case "GET":
                    httpMethod = r.GET;
                    break;
                case "POST":
                    httpMethod = r.POST;
                    break;
                case "DELETE":
                    httpMethod = r.DELETE;
                    break;
            }
        }
        Bundle params = new Bundle();
        JSONObject jsonO;
        try{jsonO = new JSONObject(parameters);}
        catch (JSONException e){Log.e("DTC", "Json exception while parsing in onApi:" + parameters); return;}

        Iterator<String> keysItr = jsonO.keys();
        while(keysItr.hasNext())
        {
            String key = keysItr.next();
            try {
                // Every value is sent in its string form, e.g. limit 200 becomes "200".
                params.putString(key, jsonO.getString(key));
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
        }
        new GraphRequest(accessToken, url, params, httpMethod, new GraphRequest.b_2()
        {
            @Override
            public final void onCompleted(q response)
            {
                Log.d(TAG, response.toString());

                // When response.a is null the handler does nothing, so script receives no callback
                // for that call.
                JSONObject out = response.a;

                if (out != null) {
                    try {
                        // type and apiId are added to the response object itself, so both the
                        // Friends handler and the stored file contain them.
                        out.put("type", TYPE_API).put(API_ID, apiId);
                        switch (apiId)
                        {
                            case REQ_FRIENDS: Friends.updatePlayingFriends(out); break;
                            case REQ_INVITABLE_FRIENDS: Friends.updateInvitableFriends(out); break;
                            default: break;
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    String text = "";
                    try
                    {
                        // The full response goes to local storage and only its key goes to script,
                        // which must read the data from storage.
                        Cocos2dxLocalStorage.setItem(fileName, out.toString());
                        JSONObject apiResponse = new JSONObject();
                        apiResponse.put(TYPE, TYPE_API);
                        apiResponse.put("data", fileName);
                        apiResponse.put(API_ID, apiId);
                        text = apiResponse.toString();
                    }
                    catch (Exception e)
                    {
                        Crashlytics.logException(e);
                    }
                    // If storing or building the payload failed, text is still "" and that empty
                    // string is sent.
                    Util.sendJSCallBack(CALLBACK_FUNCTION, text);
                }
            }
        }).b();
    }


    /**
     * Any exception is logged and reported; nothing is sent back to script from here.
     */
    public static void logout()
    {
        try {
            f.b();
        }
        catch(Exception e)
        {
            Log.e("DTC", "Logging out had exception");
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * With no current token, the dereference throws, and the catch turns that into "".
     */
    public static String getUserID()
    {
        String userId = "";
        try {userId = AccessToken.a().h;}
        catch(Exception e){Crashlytics.logException(e);}
        return userId;
    }

    /**
     * Reads link and image from the JSON string; each missing key is reported to Crashlytics and
     * leaves its value null instead of aborting.
     */
    public static void shareLink(String parameters)
    {
        JSONObject jsonO = new JSONObject();
        // A malformed string leaves an empty object, so every lookup below fails and is reported.
        try {jsonO = new JSONObject(parameters);} catch (JSONException e) {Crashlytics.logException(e);}

        String url = null;
        try {url = jsonO.getString("link");} catch (JSONException e) {Crashlytics.logException(e);}

        try {jsonO.getString("title");} catch (JSONException e) {Crashlytics.logException(e);}
        try {jsonO.getString("text");} catch (JSONException e) {Crashlytics.logException(e);}

        String imageKeyUrl = null;
        try {imageKeyUrl = jsonO.getString("image");} catch (JSONException e) {Crashlytics.logException(e);}

        // The dialog opens only when b_2.a accepts ShareLinkContent; otherwise nothing happens and
        // script gets no callback.
        if (b_2.a(ShareLinkContent.class)) {
            ShareContent.a_2 builder = new ShareLinkContent.a_2();
            builder.a = Uri.parse(url);
            ShareLinkContent.a_2 linkBuilder = ((ShareLinkContent.a_2) builder).b().a();
            // the parsed image URL is not attached to the content, and the image is optional
            if (imageKeyUrl != null)
                Uri.parse(imageKeyUrl);
            ShareLinkContent shareLinkContent = new ShareLinkContent(linkBuilder.c(), (byte) 0);
            // The outcome comes back through the share handler registered in initFbSDK.
            fbWrapperObj.shareDialog.a(shareLinkContent);
        }
    }
}
