/*
 * Tests the Game rules on wc.json as built by TestSupport.gameJson: cash 10, at most 6 lives, one
 * refill every 30 minutes. It also tests the stored CPU usage flag and the ping result that
 * refIdMissing reports. Every test starts the app anew in setUp.
 */
package com.fenrera.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player-state rules that the alarms and the JS layer rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
    }

    /**
     * Game as loaded from wc.json that the JS game stored.
     */
    private static Game game(int lives, int timerMinutesAgo, int maxPuzViewed) throws Exception {
        // Stored right before Game.get, so the returned game reflects these lives, timer start and
        // puzzle values.
        Cocos2dxLocalStorage.setItem("wc.json", TestSupport.gameJson(0, 1, lives, timerMinutesAgo, maxPuzViewed));
        return Game.get();
    }

    @Test
    public void livesRefillOncePerWholeIntervalUpToTheMaximum() throws Exception {
        assertEquals(10, game(6, 0, 0).getCash());
        // 95 minutes hold 3 whole 30-minute intervals, and 4 + 3 lives would pass the maximum of
        // 6, so the lives count as full.
        assertTrue("three refills due, capped at two", game(4, 95, 0).areLivesFull());
        // 45 minutes hold 1 whole interval, and 4 + 1 = 5 is below 6.
        assertFalse("one refill due", game(4, 45, 0).areLivesFull());
        Game noLives = game(0, 10, 0);
        assertFalse(noLives.areLivesFull());
        assertFalse("less than one interval grants nothing", noLives.areLivesAvailable());
        // 31 minutes hold one whole interval, so a life becomes available.
        assertTrue(game(0, 31, 0).areLivesAvailable());
        assertFalse("a timer in the future grants nothing", game(0, -5, 0).areLivesAvailable());
    }

    @Test
    public void powerUpGrantStaysWithinTheHighestUnlocked() throws Exception {
        Game game = game(6, 0, 0);
        assertFalse(game.isAnyPowerUpUnlocked());
        assertEquals("none unlocked still grants the first", 1, game.getPowerUpToGrant());
        int[] unlocks = Constants.powerUpUnlocks;
        for (int i = 1; i < unlocks.length; i++) {
            // maxPuzViewed is set two past unlock i, so unlocks 1 to i are reached. Fifty draws
            // must each fall in the range 1 to i.
            game = game(6, 0, unlocks[i] + 2);
            assertTrue(game.isAnyPowerUpUnlocked());
            for (int draw = 0; draw < 50; draw++) {
                int granted = game.getPowerUpToGrant();
                assertTrue(granted >= 1 && granted <= i);
            }
        }
    }

    @Test
    public void cpuUsageIsStoredAsAPercentage() throws Exception {
        Flags.get().updateCpuUsage();
        int stored = new JSONObject(Cocos2dxLocalStorage.getItem("wc_native_flags.json")).getInt("lastCpuUsage");
        assertTrue(stored >= 0 && stored <= 100);
    }

    @Test
    public void refIdMissingReportsThePingThatTheLastCallStarted() throws Exception {
        // The flag is reset so that the wait below only passes once the probe started by this call
        // has finished.
        Util.isPingWorking = false;
        Analytics.refIdMissing(1);
        // the probe of localhost runs in the background; the next call reports its result
        TestSupport.await(() -> Util.isPingWorking);
        Analytics.refIdMissing(2);
        // The second call reports ping=true, the result of the probe the first call started.
        assertTrue(TestSupport.logs("Answers").toString().contains("level=2, online=true, ping=true"));
    }
}
