/*
 * Keeps a queue of tracking events in memory, saves it as JSON in Cocos2dx local storage, and
 * uploads it two entries at a time. Track.setContext must come before Track.get, which builds the
 * singleton, fetches the User and loads the saved queue. trackCounter appends entries, and each
 * one wraps its payload with a string trackId taken from a counter that wraps at 10000.
 * syncPendingTracking decides whether to start a TrackingSyncer, which sends the head of the queue
 * through the shared Controller. The server's sync reply arrives in respHandler, which drops the
 * acknowledged entries, saves, and asks for the next batch.
 */
package com.fenrera.crossword;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;

public class Track
{
    public static final String BUILD = "Build";
    public static final String REFID = "RefId";

    /**
     * Singleton set by get(); respHandler also assigns it from get().
     */
    public static Track track = null;
    public static Context context = null;

    /**
     * Stays null when User.get threw in the constructor, for example because User.setContext was
     * not called; syncPendingTracking then returns early, and trackCounter fails and only logs.
     */
    private static User user=null;

    /**
     * Created once by the first Track constructor and reused by every TrackingSyncer.
     */
    public static Controller trackController = null;

    Thread syncer;

    /**
     * Timestamp of the last sync reply, in the units of Util.getCurrentTimestamp; it is saved and
     * restored with the queue.
     */
    private long lastSync = 0;
    /**
     * Not persisted, so it starts at 0 after a restart and does not hold back the first routine
     * sync.
     */
    private long lastSyncStart = 0;
    /**
     * A value of 0 means the version has not been read yet; getVersionCode caches the result here.
     */
    private int versionCode = 0;

    /**
     * Random value from 1 to 100000, created when saved data lacks one and sent with every sync.
     */
    private int origin = 0;

    //Data for tracking
    private static boolean attemptImmediateSync = false;
    /**
     * Each element is {trackId: string, data: payload}, oldest first; acknowledged entries leave
     * from the front, and the copy-on-write list lets the background syncer read it while entries
     * are added.
     */
    private static CopyOnWriteArrayList<JSONObject> trackingData = null;
    public static final String TRACKID = "trackId";
    public static final String DATA = "data";
    public static final String TRACK_ID_STR = "t";

    /**
     * Last index handed out; persisted so new entries continue the sequence after a restart.
     */
    private static int trackingIndex = 0;

    /**
     * trackId of the last acknowledgement handled; a repeated reply with the same id is ignored.
     * It is not persisted.
     */
    private static int lastAcknowledgedIndex = -1;


    /**
     * Any failure from User.get is only logged, leaving user null.
     */
    private Track()
    {
        try {
            user = User.get();
            if (trackController == null) {
                trackController = new Controller("ws://tracking.example:9993/ws");
            }
        }
        catch (Exception e)
        {
            Log.i("DTC", "No tracking data yet");
        }
    }

    /**
     * Throws if setContext was never called; the first successful call creates and loads the
     * singleton, and later calls return the same one.
     */
    public static Track get() throws Exception
    {
        if (context == null)
            throw new Exception ("Tracking context needs to be set before getting tracking object.");
        if (track == null)
        {
            track = new Track();
            track.load();
        }

        return track;
    }

    public static void setContext(Context context)
    {
        Track.context = context;
    }

    public static boolean attemptSync()
    {
        return attemptImmediateSync;
    }

    private static void setAttemptSync(boolean sync)
    {
        attemptImmediateSync = sync;
    }

    public long getLastSync()
    {
        return this.lastSync;
    }

    public CopyOnWriteArrayList<JSONObject> getTrackingData()
    {
        return trackingData;
    }

    public int getNumEntries()
    {
        return trackingData.size();
    }

    /**
     * Each stored payload gets a fresh trackId before trackingIndex is restored. For example, with
     * 3 saved entries and a saved trackingIndex of 57, the entries become 1, 2 and 3, and the next
     * new event gets 58.
     */
    private void load()
    {
        try {
            String data = Cocos2dxLocalStorage.getItem("wc_native_track.json");
            JSONObject track = new JSONObject(data);
            JSONArray trackingDataJson = track.getJSONArray(DATA);
            trackingData = new CopyOnWriteArrayList<>();
            for (int i = 0; i < trackingDataJson.length(); i++) {
                JSONObject datum = new JSONObject().put(TRACKID, ""+getNextTrackingIndex()).put(DATA, trackingDataJson.getJSONObject(i));
                trackingData.add(datum);
            }
            // A missing lastSync throws here, and the catch then replaces the already filled queue
            // with an empty one.
            this.lastSync = track.getLong("lastSync");
            if (track.has("origin"))
                this.origin = track.getInt("origin");
            else {
                this.origin = Util.getRandomIntInRange(1, 100000);
                Log.i("DTC", "Creating new origin:" + this.origin);
            }
            if (track.has("trackingIndex"))
                trackingIndex = track.getInt("trackingIndex");
            getVersionCode();
        }
        catch (Exception e)
        {
            Log.i("DTC", "No tracking data yet.");
            trackingData = new CopyOnWriteArrayList<>();
            this.origin = Util.getRandomIntInRange(1, 100000);
            Log.i("DTC", "Creating new origin:" + this.origin);
        }
    }

    /**
     * On failure the value stays 0, so the lookup is tried again on the next call.
     */
    public int getVersionCode()
    {
        if (versionCode == 0)
        {
            try
            {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            }
            catch (Exception e)
            {
                versionCode = 0;
            }
        }
        return versionCode;
    }

    /**
     * Only payloads are written and trackIds are not, since load assigns them again. Returns false
     * after reporting the failure to Crashlytics.
     */
    public boolean save()
    {
        try {
            JSONObject tracking = new JSONObject();
            Iterator<JSONObject> it = trackingData.iterator();
            JSONArray trackingDataJson = new JSONArray();
            while (it.hasNext())
            {
                trackingDataJson.put(it.next().getJSONObject(DATA));
            }
            tracking.put(DATA, trackingDataJson);
            tracking.put("lastSync", this.lastSync);
            tracking.put("origin", this.origin);
            tracking.put("trackingIndex", trackingIndex);
            Cocos2dxLocalStorage.setItem("wc_native_track.json", tracking.toString());
            return true;
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            return false;
        }

    }

    /**
     * Forwards to trackCounter only when clazz starts with none of the listed engine log prefixes;
     * clazz must be non-null because startsWith is called before any null handling.
     */
    public static void trackCounterCpp(String kingdom, String phylum, String clazz, String order, String family, String genus, String species, String count, String oppId)
    {
        if (!clazz.startsWith("JS: DEBUG::") && !clazz.startsWith("[WebSocket::init]") && !clazz.startsWith("JS: TRACE::")
                && !clazz.startsWith("JS: INFO::") && !clazz.startsWith("JS: WARNING::") && !clazz.startsWith("Number of")
                && !clazz.startsWith("cocos2d: SpriteBatchNode:") && !clazz.startsWith("Inner ") && !clazz.startsWith("jsbindings: finalizing JS")
                && !clazz.startsWith("cocos2d: fullPathForFilename:") && !clazz.startsWith("\n") && !clazz.startsWith("debug info:")
                && !clazz.startsWith("basic_object_finalize") && !clazz.startsWith("In the"))
            trackCounter(kingdom,phylum,clazz,order,family,genus, species, count, oppId);
    }

    /**
     * Needs Track.get() to have succeeded; until then track or user is null and the exception is
     * only logged. kingdom is required. Other nulls become "", except the count, which becomes "0".
     */
    public static void trackCounter(String kingdom, String phylum, String clazz, String order, String family, String genus, String species, String count, String oppId)
    {
        try
        {
            if (kingdom == null || kingdom.isEmpty())
                return;
            if (phylum == null)
                phylum = "";
            if (clazz == null)
                clazz = "";
            if (order == null)
                order = "";
            if (family == null)
                family = "";
            if (genus == null)
                genus = "";
            if (species == null)
                species = "";
            if (count == null)
                count = "0";
            if (oppId == null)
                oppId = "";

            // The index is taken once, so the payload's "t" field and the wrapper's trackId agree.
            int index = getNextTrackingIndex();
            JSONObject data = new JSONObject();
            data.put("Kingdom", kingdom);
            data.put("Phylum", phylum);
            data.put("Class", clazz);
            data.put("Order", order);
            data.put("Family", family);
            data.put("Genus", genus);
            data.put("Species", species);
            data.put("Count", count);
            data.put("OppId", oppId);
            data.put("CreatedC", Util.getCurrentTimestamp());
            data.put(REFID, user.getRefId());
            data.put(BUILD, ""+ track.getVersionCode());
            data.put(TRACK_ID_STR, index);
            // Payloads of 600 characters or more are dropped after their index was already used,
            // so queued trackIds can skip numbers.
            if (data.toString().length() < 600) {
                JSONObject datum = new JSONObject().put(TRACKID, String.valueOf(index)).put(DATA, data);
                trackingData.add(datum);
            }
            else
                Log.i("DTC", "Dropping tracking coz its too long:"+data);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    /**
     * Wraps to 0 after 9999, because (9999 + 1) % 10000 = 0.
     */
    private static int getNextTrackingIndex()
    {
        trackingIndex = (trackingIndex + 1) % 10000;
        return trackingIndex;
    }

    /**
     * On a sync reply, savedCount comes from the server on success and is 2 otherwise. Entries are
     * removed only when the acknowledged id equals the head's trackId; the queue is then saved and
     * the next batch requested. Example: head "57", reply trackId "57", savedCount "2" removes two
     * entries. An empty queue makes get(0) throw, which is only logged.
     */
    public static void respHandler(String action, JSONObject data, boolean success)
    {
        if (action.equals("sync"))
        {
            try
            {
                track = Track.get();
                track.lastSync = Util.getCurrentTimestamp();
                int ackTrackId = Integer.parseInt(data.getString("trackId"));
                int savedCount = success ? Integer.parseInt(data.getString("savedCount")) : 2;
                // Skips removal, save and resync for a reply that repeats the previous
                // acknowledged id.
                if (lastAcknowledgedIndex != ackTrackId) {
                    lastAcknowledgedIndex = ackTrackId;
                    if (ackTrackId == trackingData.get(0).getInt(TRACKID)) {
                        for (int i = 0; i < savedCount && !trackingData.isEmpty(); i++)
                            trackingData.remove(0);
                    }
                    track.save();
                    track.syncPendingTracking(true, false);
                }
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
            }
        }
        else
            Log.i("DTC", "Unknown action received from server.Action:"+action+";Data:"+data);
    }

    public void syncPendingTracking(boolean afterAck, boolean immediate)
    {
        if (user == null || track == null)
        {
            Log.i("DTC", "User or track null:"+user + ";"+track);
            return;
        }
        long currentTime = Util.getCurrentTimestamp();
        // Routine sync only when both the last sync and the last sync attempt are older than 300
        boolean syncRoutine = !(((currentTime - track.getLastSync()) <= 300L) && (track.getLastSync() <= currentTime))
                && !((currentTime - lastSyncStart) <= 300L);

        // Besides a trigger, a sync needs a non-empty refId, at least one queued entry and a
        // network connection.
        if (!user.getRefId().equals("") && (syncRoutine || attemptSync() || immediate || afterAck) && track.getNumEntries() > 0 && Util.isOnline()) {
            try {
                // Recorded before the task runs, so routine syncs stay suppressed for 300 units
                // even when no reply comes.
                lastSyncStart = currentTime;
                new TrackingSyncer().execute("");
                setAttemptSync(false);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Routine entry point; it only uploads when the time gate or the immediate-sync flag allows
     * it.
     */
    public void syncTracking()
    {
        syncPendingTracking(false, false);
    }

    /**
     * Reads up to the first two queued entries without removing them; removal waits for the
     * acknowledgement in respHandler.
     */
    private class TrackingSyncer extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... strings)
        {
            HashMap<String, String> sync = new HashMap<>();
            String refId = "";
            String build = "";
            sync.put("gameId", Integer.toString(8));
            sync.put("client", Integer.toString(1));
            sync.put("origin", Integer.toString(origin));
            CopyOnWriteArrayList<JSONObject> td = track.getTrackingData();
            try
            {
                JSONArray data = new JSONArray();
                for (int i = 0; i < 2 && i < td.size(); i++) {
                    JSONObject t = td.get(i);
                    // Copied through a string, so removing REFID and BUILD leaves the queued
                    // payload intact for saving and resending.
                    JSONObject datum = new JSONObject(t.getJSONObject(DATA).toString());
                    if (datum.has(REFID))
                    {
                        // refId and build are sent once at the top level, taken from the last
                        // copied entry that carries them.
                        refId = datum.getString(REFID);
                        datum.remove(REFID);
                    }
                    if (datum.has(BUILD))
                    {
                        build = datum.getString(BUILD);
                        datum.remove(BUILD);
                    }
                    else
                        Log.i("DTC", "no build info");
                    data.put(datum);
                }
                if (refId.equals("")) refId = user.getRefId();
                // Uses the cached field, which is 0 if getVersionCode never succeeded.
                if (build.equals("")) build = "" + versionCode;

                sync.put("build", build);
                sync.put("refId", refId);
                sync.put("tracking", data.toString());
                // The head's trackId is echoed back by the server and matched against the queue
                // head in respHandler.
                sync.put("trackId", td.get(0).getString(TRACKID));
                // When the whole request is too long, the two head entries are discarded unsent
                // and another sync starts at once with immediate set, which skips the time gate.
                if (sync.toString().length() < 600) {
                    trackController.clearPreviousMessages();
                    trackController.sendRequest("track", "sync", sync);
                }
                else
                {
                    for (int i = 0; i < 2 && !td.isEmpty(); i++)
                    {
                        td.remove(0);
                    }
                    Log.i("DTC", "Tracking data too large:" + sync.toString());
                    track.syncPendingTracking(false, true);
                }
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
            }

            return null;
        }
    }


}
