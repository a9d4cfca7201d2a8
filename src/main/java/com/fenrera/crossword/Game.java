package com.fenrera.crossword;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * Player state, loaded from the local-storage key "wc.json".
 */
public class Game {
    private int cash;
    private int lastLogin;
    private int consecutiveLogins;
    private int lifeAt;
    private int lives;
    private int lifeTimerStart;
    private int lifeRefillInterval;
    private int maxLives;
    private int maxPuzViewed;
    private long  notifTime;
    private Flags flags;

    private static Game game = null;
    private static Context context = null;

    private Game() {
        cash = 0;
        lastLogin = 0;
        consecutiveLogins = 0;
        lifeAt = 0;
        lives = 6;
        lifeTimerStart = 0;
        lifeRefillInterval = 30;
        maxLives = 6;
        maxPuzViewed = 0;
        notifTime = 0;
        flags = null;
    }

    /**
     * Throws until setContext has run. The instance is kept, but it is reloaded from storage on
     * every call.
     */
    public static Game get() throws Exception {
        if(context == null) {
            throw new Exception("Game context must be initialized before asking for game object.");
        }

        if(game == null) {
            game = new Game();
        }

        game.load();

        return game;
    }

    public static void setContext(Context c){
        context = c;
    }

    /**
     * Reads the player state, lives and life timer included. A missing key keeps the fields read
     * before it and skips loading flags.
     */
    private boolean load() {
        String fileContent; JSONObject obj;
        boolean bRet = false;
        try {
            fileContent = Cocos2dxLocalStorage.getItem("wc.json");
            obj = new JSONObject(fileContent);

            cash = obj.getInt("cash");
            lastLogin = obj.getInt("lastLogin");
            consecutiveLogins = obj.getInt("consecutiveLogins");
            notifTime = obj.getInt("nextNotifTime");
            lives = obj.getInt("lives");
            maxLives = obj.getInt("maxLives");
            lifeTimerStart = obj.getInt("lifeTimerStart");
            lifeRefillInterval = obj.getInt("lifeRefillInterval");
            maxPuzViewed = obj.getInt("maxPuzViewed");

            //Load flags file
            Flags.setContext(context);
            flags = Flags.get();

            bRet = true;
        }
        catch (Exception e) {
            Log.i("DTC", "No data for game yet.");
            //No existing data, so do nothing
        }

        return bRet;
    }

    public int getCash(){
        return cash;
    }

    public int getLastLogin(){
        return lastLogin;
    }

    public int getConsecutiveLogins() {
        return consecutiveLogins;
    }

    public void setupLivesAlarm() {
    }

    /**
     * Counts whole refill intervals since lifeTimerStart, capped so that lives never pass
     * maxLives. Elapsed time that is zero or negative grants nothing.
     */
    private int livesToBeGranted() {
        int livesGranted = 0;
        int livesDue;
        double minSinceLast;

        //As current number of lives is less than the maximum number of lives
        if(lives < maxLives) {
            //minutes since the life timer started
            minSinceLast = (Util.getCurrentTimestamp() - lifeTimerStart)/60.0;

            if(minSinceLast > 0) {
                // Strictly greater, so exactly 30 minutes grants 0. At 95 minutes with a 30-minute
                // interval, 3 lives are due; with 4 of 6 lives, that is capped at 2.
                if(minSinceLast > lifeRefillInterval) {
                    livesDue = (int)(minSinceLast / lifeRefillInterval);
                    livesGranted = livesDue;
                    if(lives + livesDue > maxLives)
                        livesGranted = maxLives - lives;
                }
            }
            else {
                Log.e("DTC","min since last award -ve:"+minSinceLast);
            }
        }

        return livesGranted;
    }

    /**
     * Pending refills count, so this can be true while lives is still below maxLives.
     */
    public boolean areLivesFull() {
        //lives are full if the current lives amount is the maximum allowed or if the lives to be granted would reach the maximum
        return (lives == maxLives || ((livesToBeGranted() + lives) >= maxLives));
    }

    public boolean areLivesAvailable() {
        return (lives > 0 || livesToBeGranted() > 0);
    }

    public void setupComeBackAlarm() {
    }

    /**
     * Index 1 holds the puzzle threshold of the first power-up.
     */
    public boolean isAnyPowerUpUnlocked() {
        //Are any power-ups unlocked?
        return (Constants.powerUpUnlocks[1] <= maxPuzViewed);
    }

    public int getPowerUpToGrant() {
        //Get the highest unlocked power up and select randomly up to it
        int maxPowerUp = 0;
        // The loop stops at the first locked entry, so the thresholds must be ascending. If none
        // is unlocked, maxPowerUp stays 0 and the range becomes (1, 1).
        for(int i=1; i < Constants.powerUpUnlocks.length; i++) {
            if(Constants.powerUpUnlocks[i] <= maxPuzViewed)
                maxPowerUp = i;
            else
                break;
        }

        //Random number between 1 and max
        return Util.getRandomIntInRange(1, maxPowerUp + 1);
    }

    public int getMaxPuzViewed(){
        return maxPuzViewed;
    }


    public long getNotifTime() {
        return notifTime;
    }

    public void setNotifTime(long time)
    {
        notifTime = time;
    }

}
