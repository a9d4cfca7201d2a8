package com.fenrera.crossword;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Shared set-up for the tests. The app's state is process-wide, so each test starts the app anew
 * from cleared statics.
 */
final class TestSupport {
    /**
     * A local port with nothing listening: no test reaches the servers named in the code, nor the
     * host that the ping probes.
     */
    static final String NO_SERVER = "ws://127.0.0.1:1/ws";

    private TestSupport() {
    }

    /**
     * Clears the process-wide state and opens AppActivity as Android does.
     */
    static AppActivity startApp() throws Exception {
        return launch().get();
    }

    /**
     * As startApp, keeping the controller that drives the activity's lifecycle on.
     */
    static ActivityController<AppActivity> launch() throws Exception {
        newProcess();
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Clears the process-wide state as a new process has it: no context set, local storage closed.
     */
    static void newProcess() throws Exception {
        closeLocalStorage();
        for (Class<?> type : new Class<?>[]{Cocos2dxLocalStorage.class, User.class, Game.class, Flags.class,
                Track.class, Friends.class, Experiment.class, Util.class})
            setStatic(type, "context", null);
        for (String field : new String[]{"answers", "crashlytics", "mFirebaseAnalytics"})
            setStatic(Analytics.class, field, null);
        Track.track = null;
        Track.trackController = new Controller(NO_SERVER);
        setStatic(Track.class, "lastAcknowledgedIndex", -1);
        setStatic(Friends.class, "friends", null);
        Friends.friendsController = new Controller(NO_SERVER);
        FacebookWrapper.fbWrapperObj = null;
        AccessToken.setCurrentAccessToken(null);
        setStatic(Interstitial.class, "interstitialObj", null);
        setStatic(Interstitial.class, "interstitialLoadFail", 0);
        setStatic(Interstitial.class, "interstitialLastFailTime", 0);
        ((java.util.Map<?, ?>) getStatic(Interstitial.class, "adMobInterstitialsMap")).clear();
        ((java.util.Map<?, ?>) getStatic(Interstitial.class, "adMobInterstitialAvail")).clear();
        Util.pingHost = "localhost";
        setStatic(CheckHostAvailability.class, "checkInProgress", false);
    }

    private static void closeLocalStorage() throws Exception {
        SQLiteDatabase database = (SQLiteDatabase) getStatic(Cocos2dxLocalStorage.class, "database");
        if (database != null)
            database.close();
        setStatic(Cocos2dxLocalStorage.class, "database", null);
    }

    /**
     * Stores wc_user.json as an earlier run of the app did; local storage is closed again after.
     */
    static void storeUserOfEarlierRun(String refId) throws Exception {
        Cocos2dxLocalStorage.setContext(RuntimeEnvironment.getApplication());
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("wc_user.json", userJson(refId));
        closeLocalStorage();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static String userJson(String refId) throws Exception {
        return new JSONObject().put("refId", refId).put("name", "Ann").put("email", "ann@example.org")
                .put("gender", "f").put("fbid", "").put("curDevice", "d1").put("deviceHash", "h")
                .put("infoHash", "i").put("created", "2026-01-01").toString();
    }

    /**
     * wc.json as the JS game writes it, with 6 lives at most and one refilled every 30 minutes.
     */
    static String gameJson(int lastLogin, int consLogins, int lives, int timerMinutesAgo, int maxPuzViewed)
            throws Exception {
        return new JSONObject().put("cash", 10).put("lastLogin", lastLogin).put("consecutiveLogins", consLogins)
                .put("nextNotifTime", 0).put("lives", lives).put("maxLives", 6)
                .put("lifeTimerStart", Util.getCurrentTimestamp() - timerMinutesAgo * 60L)
                .put("lifeRefillInterval", 30).put("maxPuzViewed", maxPuzViewed).toString();
    }

    /**
     * The scripts that the engine's JS bridge was given, in order.
     */
    static List<String> jsCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSBridge"))
            calls.add(item.msg);
        return calls;
    }

    /**
     * The messages logged under tag.
     */
    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            lines.add(item.msg);
        return lines;
    }

    /**
     * Runs the main looper until done holds, for at most 20 s, then asserts it.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
