/*
 * Holds native-side flags: notification times, a screen code, free rewards, a referrer and CPU
 * usage. They persist as one JSON object under "wc_native_flags.json" in Cocos2dx local storage.
 * get() requires setContext first, returns one shared instance and reloads it from storage on
 * every call, so unsaved setter changes are overwritten by the next get(). Callers change values
 * through setters and then call save, which writes all stored fields with a fresh lastWrite time.
 */
package com.fenrera.crossword;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class Flags {

    /**
     * lastWrite holds the millisecond time of the last save; it is loaded but only ever set by
     * save.
     */
    private long lastWrite = 0, lastProcessing = 0, lastDailyNotif = 0, lastSenderNotif = 0;
    private long lastLifeNotif = 0;
    /**
     * Stays -1 while no stored flags exist.
     */
    private int showScreen = -1;
    private boolean freePass = false;
    private int freeDiamonds = 0, freePowerUp = 0;
    private String tryReferrer = "";

    private int lastCpuUsage = 0;
    /**
     * save writes its argument rather than this field, so the field changes only when load runs.
     */
    private String wInfo = null;

    /**
     * Kept in memory only; neither load nor save touches it.
     */
    private boolean friendsFetched = false;


    /**
     * Only checked for null in get(), which throws while it is unset.
     */
    private static Context context = null;
    private static Flags flags = null;

    private Flags()
    {

    }

    public static Flags get() throws Exception {
        if(context == null)
            throw new Exception("Flags context must be initialized before asking for flags object.");

        if(flags == null)
            flags = new Flags();

        flags.load();

        return flags;
    }

    public static void setContext(Context contextInput)
    {
        context = contextInput;
    }

    /**
     * Reads keys in a fixed order. A missing key throws and returns false, but fields read before
     * it keep their new values; stored flags without lastCpuUsage still update tryReferrer and
     * everything before it. Also returns false when nothing parseable is stored.
     */
    public boolean load()
    {
        String content = "";
        try {
            content = Cocos2dxLocalStorage.getItem("wc_native_flags.json");
            Log.i("DTC", content);
            JSONObject jsonO = new JSONObject(content);

            lastDailyNotif = jsonO.getLong("lastDailyNotif");
            lastLifeNotif = jsonO.getLong("lastLifeNotif");
            lastSenderNotif = jsonO.getLong("lastSenderNotif");
            showScreen = jsonO.getInt("showScreen");
            freePass = jsonO.getBoolean("freePass");
            freeDiamonds = jsonO.getInt("freeDiamonds");
            freePowerUp = jsonO.getInt("freePowerUp");
            lastProcessing = jsonO.getLong("lastProcessing");
            lastWrite = jsonO.getLong("lastWrite");
            tryReferrer = jsonO.getString("tryReferrer");
            lastCpuUsage = jsonO.getInt("lastCpuUsage");
            wInfo = jsonO.getString("wInfo");
            Log.i("DTC", "Last daily notif loaded as:" + lastDailyNotif);
        }catch (Exception e)
        {
            Log.e("DTC", "No data for flags yet." + content);
            return false;
        }
        return true;
    }

    /**
     * The argument labels the writer: it is stored as wInfo and passed to the tracking counter.
     * updateCpuUsage passes "flags".
     */
    public boolean save(String wInfo)
    {
        JSONObject jsonO = new JSONObject();
        try {
            jsonO.put("lastDailyNotif", getLastDailyNotif());
            jsonO.put("lastLifeNotif", getLastLifeNotif());
            jsonO.put("lastSenderNotif", getLastSenderNotif());
            jsonO.put("showScreen", getShowScreen());
            jsonO.put("freePass", freePass);
            jsonO.put("freePowerUp", freePowerUp);
            jsonO.put("freeDiamonds", freeDiamonds);
            jsonO.put("lastProcessing", lastProcessing);
            jsonO.put("tryReferrer", tryReferrer);
            jsonO.put("lastCpuUsage", lastCpuUsage);
            jsonO.put("wInfo", wInfo);

            // lastWrite changes in memory before the storage write, so it keeps the new time even
            // if that write then fails and false is returned.
            lastWrite = Util.getCurrentTimestampMs();
            jsonO.put("lastWrite", lastWrite);

            // Counts flag writes for debugging
            Track.trackCounter("debug", "nf", "write", wInfo, "", "", "", "", "");

            Cocos2dxLocalStorage.setItem("wc_native_flags.json", jsonO.toString());
            Log.i("DTC", "Saved flags as:" + jsonO.toString() + "; by: " + wInfo);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.i("DTC", "Exception when saving flags");
            return false;
        }
        return true;
    }

    public long getLastDailyNotif()
    {
        return lastDailyNotif;
    }
    public void setLastDailyNotif(long last)
    {
        lastDailyNotif = last;
    }
    public long getLastSenderNotif()
    {
        return lastSenderNotif;
    }
    public void setLastSenderNotif(long last)
    {
        lastSenderNotif = last;
    }
    public int getShowScreen()
    {
        return showScreen;
    }
    public void setShowScreen(int value)
    {
        Log.i("DTC", "showScreen  = " + value);
        showScreen = value;
    }
    /**
     * Only ever sets true; only a load of a stored false can clear it.
     */
    public void setFreePass()
    {
        freePass = true;
    }
    public void setFreeDiamonds(int val)
    {
        freeDiamonds = val;
    }
    public void setFreePowerUp(int val)
    {
        freePowerUp = val;
    }
    public void setTryReferrer(String val)
    {
        tryReferrer = val;
    }

    /**
     * Reloads first so the save doesn't write back stale values, then stores the reading scaled by
     * 100, e.g. 0.237 becomes 24.
     */
    public void updateCpuUsage()
    {
        load();
        float cpuUsage = Util.readCpuUsage();
        lastCpuUsage = Math.round(100 * cpuUsage); // multiplied by 100 and rounded to an int
        Log.i("DTC", "Got CPU usage as:" + cpuUsage + ";" + lastCpuUsage);
        save("flags");
    }

    public void setFriendsFetched(boolean value)
    {
        friendsFetched = value;
    }

    public long getLastLifeNotif()
    {
        return lastLifeNotif;
    }
    public void setLastLifeNotif(long last)
    {
        lastLifeNotif = last;
    }

}
