/*
 * Keeps one persisted copy of the player's friend lists: playing and invitable friends from the
 * Facebook wrapper, plus a psFriends list synced through a shared websocket controller. get()
 * creates the instance, loads it from Cocos2dx local storage under a single JSON key, and builds
 * the controller. The static update methods refresh each list at most once a day, replace it
 * wholesale and write the whole state back through save(). A playing-friends reply chains to an
 * invitable-friends request, and only the invitable reply stamps lastUpdate. Random invitable
 * picks fill caller-supplied name and bitmap arrays from pictures stored by friend name.
 */
package com.fenrera.crossword;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends {
    /**
     * Each array is replaced wholesale by an update method and persisted under a key of the same
     * name.
     */
    private JSONArray invitableFriends;
    private JSONArray playingFriends;
    private JSONArray psFriends;
    /**
     * Times of the last completed invitable fetch and psFriends sync, compared against 86400 by
     * the attempt methods; 0 after construction or reset() lets the next attempt run.
     */
    private long lastUpdate;
    private long lastPsUpdate;
    /**
     * Round-tripped through load() and save() and cleared by reset().
     */
    private int lastReqTo;
    private int lastInviteTo;
    private JSONObject sentAtMap;

    /**
     * Singleton that the static methods act on; save() serialises this instance's fields rather
     * than those of this.
     */
    private static Friends friends = null;
    /**
     * Controller built once by get(); syncPsFriends sends its requests through it.
     */
    public static Controller friendsController = null;
    private static Context context = null;

    private Friends()
    {
        invitableFriends = new JSONArray();
        playingFriends = new JSONArray();
        psFriends = new JSONArray();
        lastUpdate = 0;
        lastPsUpdate = 0;
        lastReqTo = 0;
        lastInviteTo = 0;
        sentAtMap = new JSONObject();
    }

    /**
     * Lazily builds and loads the instance, then separately makes sure the controller exists, so a
     * controller cleared elsewhere is rebuilt on the next call.
     */
    public static Friends get() {
        if(friends == null) {
            friends = new Friends();
            // The instance is assigned before load() so that load's failure path can call
            // friends.save().
            friends.load();
        }
        if(friendsController == null){
            friendsController = new Controller("ws://game-server.example:9000/ws");
        }
        return friends;
    }

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Reads the keys in order. Absent or unparsable stored text, or any missing key, throws and
     * returns false; fields read before the failure keep their new values and the later ones stay
     * as they were.
     */
    private boolean load() {
        String fileContent; JSONObject obj;
        boolean bRet = false;
        try {
            fileContent = Cocos2dxLocalStorage.getItem("wc_friends.json");
            obj = new JSONObject(fileContent);

            playingFriends = obj.getJSONArray("playingFriends");
            invitableFriends = obj.getJSONArray("invitableFriends");
            lastUpdate = obj.getLong("lastUpdate");
            lastReqTo = obj.getInt("lastReqTo");
            lastInviteTo = obj.getInt("lastInviteTo");
            sentAtMap = obj.getJSONObject("sentAtMap");
            psFriends = obj.getJSONArray("psFriends");
            lastPsUpdate = obj.getLong("lastPsUpdate");

            bRet = true;
        }
        catch (Exception e) {
            //No existing data, so create it
            friends.save();

            Log.i("DTC","Exception when reading friends data.");

        }

        return bRet;
    }

    /**
     * Puts all eight persisted fields of the singleton into one JSON object and stores its text;
     * returns false and logs to Crashlytics if building or writing fails.
     */
    public boolean save() {
        boolean bRet = false;
        JSONObject jsonData = new JSONObject();

        //Build data json.
        try{
            jsonData.put("playingFriends", friends.playingFriends);
            jsonData.put("invitableFriends", friends.invitableFriends);
            jsonData.put("psFriends", friends.psFriends);

            jsonData.put("lastUpdate", friends.lastUpdate);
            jsonData.put("lastPsUpdate", friends.lastPsUpdate);
            jsonData.put("lastReqTo", friends.lastReqTo);
            jsonData.put("lastInviteTo", friends.lastInviteTo);
            jsonData.put("sentAtMap", friends.sentAtMap);

            //Write to local storage
            Cocos2dxLocalStorage.setItem("wc_friends.json", jsonData.toString());
            bRet = true;
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }

        return bRet;
    }

    public static void attemptUpdate()
    {
        if(friends == null){
            try {
                friends = Friends.get();
            }
            catch (Exception e) {
                Crashlytics.logException(e);
                return;
            }
        }
        Log.i("DTC","DEBUG:: Friends.java attemptUpdate Attempting friend list update");

        //fetch playing/invitable friends only once a day
        if (Util.getCurrentTimestamp()- friends.lastUpdate > 86400L) {
            FacebookWrapper.getPlayingFriends();
        }
        else {
            Log.i("DTC","DEBUG:: Unable to fetch friends right now "+friends.lastUpdate);
        }
        // psFriends has its own daily gate, so it is checked even when the playing-friends fetch
        // is skipped.
        attemptPsFriendsUpdate();
    }

    public static void attemptPsFriendsUpdate() {
        if(friends == null){
            try {
                friends = Friends.get();
            }
            catch (Exception e) {
                Crashlytics.logException(e);
                return;
            }
        }

        Log.i("DTC","DEBUG:: Friends.java attemptPsFriendsUpdate Attempting PS friends update");
        //sync ps friends only if the last sync was more than a day ago
        if (Util.getCurrentTimestamp()- friends.lastPsUpdate > 86400L) {
            Friends.syncPsFriends();
        }
        else {
            Log.i("DTC", "DEBUG:: Unable to fetch friends right now ");
        }
    }

    /**
     * Clears the in-memory state only and does not save, so a later load(), as in the update
     * methods, brings the stored values back. get() must have run first, because friends is
     * dereferenced directly.
     */
    public static void reset () {
        Log.d("DTC","DEBUG:: reset friends called");
        friends.invitableFriends = new JSONArray();
        friends.playingFriends = new JSONArray();
        friends.psFriends = new JSONArray();
        friends.lastUpdate = 0;
        friends.lastPsUpdate = 0;
        friends.lastReqTo = 0;
        friends.lastInviteTo = 0;
        friends.sentAtMap = new JSONObject();
    }

    public static void updatePlayingFriends(JSONObject obj){
        try {
            if(friends == null){
                try {
                    friends = Friends.get();
                }
                catch (Exception e) {
                    Crashlytics.logException(e);
                    return;
                }
            }
            // Reloading first means the save below writes the latest stored values for every other
            // field instead of stale ones.
            friends.load();
            friends.playingFriends = obj.getJSONArray("data");
            friends.save();

            // Chains to the invitable fetch; lastUpdate is stamped only when that reply reaches
            // updateInvitableFriends.
            FacebookWrapper.getInvitableFriends();
        }catch(Exception e){
            Crashlytics.logException(e);
        }
    }

    public static void updateInvitableFriends(JSONObject obj){
        try {
            if(friends == null){
                friends = Friends.get();
            }

            if(friends != null){
                friends.load();

                friends.invitableFriends = obj.getJSONArray("data");

                Log.i("DTC","Invitable friends:" + friends.invitableFriends.length());

                // Stamping here closes the daily gate in attemptUpdate for the next 86400 seconds.
                friends.lastUpdate = Util.getCurrentTimestamp();
                friends.save();

                Log.i("DTC", "DEBUG:: Friends fetched:" +
                        friends.invitableFriends.length() + ";" + friends.playingFriends.length());

                Flags flags = Flags.get();
                flags.setFriendsFetched(true);
                flags.save("friends");
                // Passes on the stored context, which stays null if setContext was never called.
                Track.setContext(context);
                Game.setContext(context);
            }
        }catch(Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns -2 with no instance and -3 with an empty invitable list. Otherwise it returns the
     * value from Util.getRandomIntInRange(0, 10), replaced by 0 when that value is greater than
     * the list length.
     */
    public static int getRandomInvitableIndex(){
        int randIndex = -2;
        if(friends == null){
            return randIndex;
        }

        int len = friends.invitableFriends.length();
        if(len == 0)
            return -3;

        randIndex = Util.getRandomIntInRange(0, 10);
        if (randIndex > len) {
            randIndex = 0;
        }
        return randIndex;
    }

    /**
     * Fills names and bitmaps for numFriends entries, so both arrays need at least that length.
     * Returns the negative codes from getRandomInvitableIndex, -4 when a picture file cannot be
     * decoded, -1 on a JSON error, and otherwise the last index used.
     */
    public static int getRandomInvitable(Bitmap[] bitmaps, String[] names, int numFriends){
        int randIndex = getRandomInvitableIndex();
        if(randIndex != -1 && randIndex != -2 && randIndex != -3) {
            int len = friends.invitableFriends.length();
            try {
                //Load the downloaded picture of each picked friend
                for (int i = 0; i < numFriends; i++) {
                    // The loop counter is added cumulatively and the index wraps at 10, then drops
                    // to 0 past the list end. Starting at 3 with five friends, the picks are 3,
                    // then 4, then 6, which becomes 0.
                    randIndex = (randIndex + i) % 10;
                    if (randIndex >= len)
                        randIndex = 0;
                    JSONObject obj = friends.invitableFriends.getJSONObject(randIndex);
                    names[i] = obj.getString("name");
                    // Pictures are found by friend name plus .jpg in the files directory, the same
                    // name-plus-.jpg form used in the queue built by downloadTopKInvitableFriends.
                    bitmaps[i] = BitmapFactory.decodeFile(Util.getFilesDirPath() + names[i] + ".jpg");
                    if(bitmaps[i] == null)
                        return -4;
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                return -1;
            }
        }
        return randIndex;
    }

    public static void syncPsFriends(){
        Log.i("DTC","Attempting to sync ps friends");
        // The reply is stored through the instance, and get() also makes the controller.
        Friends.get();

        try {
            User.get();
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
        // A request is sent only when the token, refId and fbid in the base map are all non-empty.
        // Otherwise lastPsUpdate is unchanged and the daily gate stays open for the next attempt.
        HashMap<String,String> map=User.getBaseMap();

        if(!map.get("fbAccessToken").equals("") && !map.get("refId").equals("") && !map.get("fbid").equals("")) {
            friendsController.sendRequest("psfriends", "sync", map);
        }
        else{
            Log.i("DTC","Not yet ready to fetch ps friends");
        }
    }

    /**
     * Only a successful sync is acted on. The psfriends field holds JSON text, which is parsed
     * again to reach its Friends array. This relies on the instance that syncPsFriends created
     * before sending.
     */
    public static void respHandler(String action, JSONObject response, boolean isSuccess){
        if(action.equals("sync") && isSuccess){
            try {
                JSONObject data = new JSONObject(response.getString("psfriends"));
                friends.psFriends = data.getJSONArray("Friends");
                // Stamped only after a successful parse, so a bad reply leaves the next attempt
                // free to sync again.
                friends.lastPsUpdate = Util.getCurrentTimestamp();

                friends.save();
            }
            catch (Exception e){
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * numDownloads must not exceed the invitable list length, or getJSONObject throws
     * JSONException to the caller. Each pass appends url,name.jpg; to the queue and passes the
     * queue built so far to Util.downloadFile under that friend's name.
     */
    public static void downloadTopKInvitableFriends(int numDownloads) throws JSONException {
        String downloadQueue = "";
        Log.d("DTC", "starting download top k friends");
        for (int i = 0; i < numDownloads; i++) {
            JSONObject obj = friends.invitableFriends.getJSONObject(i);
            String urlFile = obj.getJSONObject("picture").getJSONObject("data").getString("url") + "," + obj.getString("name");
            downloadQueue += urlFile + ".jpg;";
            Util.downloadFile(obj.getString("name"), downloadQueue, "", "", "");
        }
        Log.d("DTC", "downloading invitable friends " + downloadQueue);
    }

    /**
     * Builds an HTTPS Graph API picture URL for the given id at 200 by 200 pixels, without using
     * any instance state.
     */
    public String getFbPicUrl(String fbid) {
        //build the fb picture url
        String SCHEME_HTTPS = "https";
        String DOMAIN_FB = "graph.facebook.com";

        String query = fbid+"/picture?type=normal&width="+ 200+"&height="+200;
        return SCHEME_HTTPS + "://" + DOMAIN_FB + "/" +query ;
    }

}
