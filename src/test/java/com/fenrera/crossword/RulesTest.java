package com.fenrera.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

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
    private Game game;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        Cocos2dxLocalStorage.setItem("wc.json",
                "{\"cash\":5,\"lastLogin\":0,\"consecutiveLogins\":1,\"nextNotifTime\":0}");
        game = Game.get();
    }

    private void set(String name, int value) throws Exception {
        Field field = Game.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(game, value);
    }

    private void livesAndMinutesAgo(int lives, int minutes) throws Exception {
        set("lives", lives);
        set("lifeTimerStart", (int) Util.getCurrentTimestamp() - minutes * 60);
    }

    @Test
    public void livesRefillOncePerWholeIntervalUpToTheMaximum() throws Exception {
        assertEquals(5, game.getCash());
        livesAndMinutesAgo(4, 95);
        assertTrue("three refills due, capped at two", game.areLivesFull());
        livesAndMinutesAgo(4, 45);
        assertFalse("one refill due", game.areLivesFull());
        livesAndMinutesAgo(0, 29);
        assertFalse("less than one interval grants nothing", game.areLivesAvailable());
        livesAndMinutesAgo(0, 31);
        assertTrue(game.areLivesAvailable());
        livesAndMinutesAgo(0, -5);
        assertFalse("a timer in the future grants nothing", game.areLivesAvailable());
    }

    @Test
    public void powerUpGrantStaysWithinTheHighestUnlocked() throws Exception {
        assertFalse(game.isAnyPowerUpUnlocked());
        assertEquals("none unlocked still grants the first", 1, game.getPowerUpToGrant());
        int[] unlocks = Constants.powerUpUnlocks;
        for (int i = 1; i < unlocks.length; i++) {
            set("maxPuzViewed", unlocks[i]);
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
        Util.isPingWorking = false;
        Analytics.refIdMissing(1);
        // the probe of localhost runs in the background; the next call reports its result
        TestSupport.await(() -> Util.isPingWorking);
        Analytics.refIdMissing(2);
        assertTrue(TestSupport.logs("Answers").toString().contains("level=2, online=true, ping=true"));
    }
}
