/*
 * Holds the player's profile as a singleton read from the wc_user.json entry of Cocos2dx local
 * storage and passes it to callers such as Track. setContext must be called before get, which
 * reloads the stored fields on every call. getRefId loads again while the id is still empty, so a
 * profile stored later is picked up. getBaseMap and getPurchaseToken read the static instance
 * without loading it.
 */
package com.fenrera.crossword;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class User
{
    private static User user = null;
    private static Context context = null;

    private String refId = "";
    private String name = "";
    private String email = "";
    private String gender = "";
    private String fbid = "";
    private String curDevice = "";
    private String deviceHash = "";
    private String infoHash = "";
    private String created = "";

    
    private User(){}
    
    /**
     * Returns the instance even when loading fails, keeping the earlier or empty values.
     */
    public static User get() throws Exception
    {
        if (context == null)
            throw new Exception("User context must be initialized before asking for user object.");
        if (user == null)
            user = new User();
        user.load();
        return user;
    }

    public static void setContext(Context context)
    {
        User.context = context;
    }

    /**
     * All nine keys are required, and a missing one makes getString throw, so it returns false and
     * may leave only the earlier fields updated. Analytics gets the user id only after a full
     * load.
     */
    private boolean load()
    {
        try
        {
            String data = Cocos2dxLocalStorage.getItem("wc_user.json");
            JSONObject userData = new JSONObject(data);
            this.refId = userData.getString("refId");
            this.name =  userData.getString("name");
            this.email = userData.getString("email");
            this.gender = userData.getString("gender");
            this.fbid = userData.getString("fbid");
            this.curDevice = userData.getString("curDevice");
            this.deviceHash = userData.getString("deviceHash");
            this.infoHash = userData.getString("infoHash");
            this.created = userData.getString("created");

            Analytics.setUserId(this.refId);
            return true;
        }
        catch (Exception e)
        {
            Log.i("DTC", "No data for user yet.");
            return false;
        }
    }

    /**
     * Reads storage again on each call while the id is empty, and returns "" until a profile has
     * been stored.
     */
    public String getRefId()
    {
        if (refId == null || refId.isEmpty())
        {
            load();
        }
        return refId;
    }

    public String getName() { return name; }
    public String getEmail() { return email; }

    public String getGender() { return gender; }
    public String getFbid() { return fbid; }
    public String getCurDevice() { return curDevice; }
    public String getDeviceHash() { return deviceHash; }
    public String getInfoHash() { return infoHash; }
    public String getCreated() { return created; }

    /**
     * The token joins refId, plan and timestamp with underscores. For example, refId "abc", plan 3
     * and timestamp 1000 give "abc_3_1000"; before any User exists the refId is "unknown".
     */
    public static String getPurchaseToken(int planId)
    {
        String refId = (user != null) ? user.getRefId() : "unknown";
        return refId+"_"+planId+"_"+Util.getCurrentTimestamp();
    }

    /**
     * Requires that User.get has created the instance, since user is read directly.
     */
    public static HashMap<String,String> getBaseMap()
    {
        HashMap<String, String> userMap = new HashMap<>();
        String fbAccessToken = FacebookWrapper.getAccessToken();
        userMap.put("refId", user.getRefId());
        userMap.put("name", user.getName());
        userMap.put("email", user.getEmail());
        userMap.put("gender", user.getGender());
        userMap.put("fbid", user.getFbid());
        userMap.put("fbAccessToken", fbAccessToken);
        userMap.put("curDevice", user.getCurDevice());
        userMap.put("infoHash", user.getInfoHash());
        userMap.put("deviceHash", user.getDeviceHash());
        userMap.put("createdAt", user.getCreated());

        return userMap;
    }




}
