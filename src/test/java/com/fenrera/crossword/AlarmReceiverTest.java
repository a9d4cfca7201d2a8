/*
 * Robolectric tests of AlarmReceiver. Each test stores player, game, flag and experiment JSON in
 * local storage with times relative to now. It shifts the default time zone to set the local hour,
 * then calls onReceive with an "info" extra whose "type" picks the alarm. It then checks the one
 * notification that was posted and the "sent" or "not_sent" Track entries that this alarm added.
 * tearDown puts back the app-live flag and the zone for the next test.
 */
package com.fenrera.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * All three are in seconds. OLD is ten days, older than any throttle these tests reach.
     */
    private static final long HOUR = 3600, DAY = 86400, OLD = 10 * DAY;
    private final TimeZone zone = TimeZone.getDefault();
    private Application context;
    /**
     * Size of the tracking queue before the last fire, so that tracked() reads only the entries of
     * that alarm.
     */
    private int mark;

    @After
    public void tearDown() {
        AlarmReceiver.setAppLive(true);
        TimeZone.setDefault(zone);
    }

    @Test
    public void type1AtNoonSendsTheDayThreeInvite() throws Exception {
        TestSupport.startApp();
        int today = at(12, 0);
        // The receiver must be declared in the manifest, or the package manager cannot resolve it.
        assertEquals(AlarmReceiver.class.getName(), context.getPackageManager()
                .getReceiverInfo(new ComponentName(context, AlarmReceiver.class), 0).name);
        // A login yesterday with three consecutive logins is streak day 3; the daily notice is two
        // days old and the other two are ten days old.
        store(today - 1, 3, 2 * DAY, OLD, OLD);
        Notification n = fire(1);
        assertPosted(n, s(R.string.invite_win_full), R.drawable.coin_glow, "C3:invite");
        assertEquals(23, flags().getInt("showScreen"));
        // The tap intent opens the game activity and names the notification "invite".
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("invite", tap.getStringExtra("notifName"));
        assertLayouts(n, s(R.string.invite_win_short), s(R.string.invite_win_full), s(R.string.invite_now));
    }

    @Test
    public void type2OnDayOneSendsTheSender() throws Exception {
        TestSupport.startApp();
        store(at(12, 0) - 1, 1, 2 * DAY, OLD, OLD);
        Notification n = fire(2);
        assertPosted(n, s(R.string.invite_win_full), R.drawable.coin_glow, "C1:sender");
        assertEquals(23, flags().getInt("showScreen"));
        assertLayouts(n, s(R.string.invite_win_short), s(R.string.invite_win_full), s(R.string.invite_now));
    }

    @Test
    public void type3SendsLivesFullOnlyWhenTheyAre() throws Exception {
        TestSupport.startApp();
        int today = at(12, 0);
        store(today - 1, 3, 2 * DAY, OLD, OLD);
        variant("1");
        game(today - 1, 0, 10, 0);
        // No lives and a timer started 10 minutes ago means the lives are not full, so nothing is
        // posted; 5 lives and a 40 minute old timer do post.
        assertNothing(fire(3), ":lives");
        game(today - 1, 5, 40, 0);
        Notification n = fire(3);
        assertPosted(n, s(R.string.notif_lives_again_full), R.drawable.lives, ":lives");
        assertLayouts(n, s(R.string.notif_lives_short), s(R.string.notif_lives_again_full), s(R.string.notif_lives_action));
    }

    @Test
    public void type4SendsComeBackUnlessSentRecentlyOrPastPuzzle5() throws Exception {
        TestSupport.startApp();
        int today = at(12, 0);
        store(today - 1, 3, 2 * DAY, OLD, OLD);
        // With 7 puzzles viewed the player is past the come-back range; with 4 the notice posts.
        game(today - 1, 6, 0, 7);
        assertNothing(fire(4), "C3:level_high");
        game(today - 1, 6, 0, 4);
        Notification n = fire(4);
        assertPosted(n, s(R.string.notif_come_back_full), R.drawable.pesky_small, "C3:come_back");
        // The first post stamped lastDailyNotif, so an immediate second alarm is refused as
        // sent_recently.
        assertNull(fire(4));
        assertEquals(Collections.singletonList("C3:sent_recently"), tracked("not_sent"));
        assertLayouts(n, s(R.string.notif_come_back_short), s(R.string.notif_come_back_full),
                s(R.string.notif_come_back_action));
    }

    @Test
    public void type5SendsTheDaysCrosswordAndAdvancesTheDay() throws Exception {
        TestSupport.startApp();
        store(at(12, 0) - 1, 3, 2 * DAY, OLD, OLD);
        SharedPreferences prefs = context.getSharedPreferences("CrossPrefs", 0);
        // The daily crossword text is taken from this stored day, and the alarm moves the day on
        // by one.
        prefs.edit().putInt("day", 3).commit();
        Notification n = fire(5);
        String msg = "Your new Sports crossword is ready!";
        assertPosted(n, msg, R.mipmap.ic_launcher, ":other");
        assertEquals(4, prefs.getInt("day", -1));
        assertEquals(1, flags().getInt("showScreen"));
        assertLayouts(n, msg, msg, s(R.string.notif_daily_action));
    }

    @Test
    public void noBundleOrNoTypeSendsNothing() throws Exception {
        TestSupport.startApp();
        store(at(12, 0) - 1, 3, 2 * DAY, OLD, OLD);
        // While the app is not live, the track queue is written to storage, where the check below
        // finds it.
        AlarmReceiver.setAppLive(false);
        assertNothing(fire(null), ":bundle_missing");
        assertTrue(Cocos2dxLocalStorage.getItem("wc_native_track.json").contains("bundle_missing"));
        assertNothing(fire("{}"), ":missing_type");
        // A type that is not a number counts as missing, as does no type at all.
        assertNothing(fire("{\"type\":\"lives\"}"), ":missing_type");
    }

    @Test
    public void streakPicksTheNotificationOfTheCycleDay() throws Exception {
        TestSupport.startApp();
        int today = at(12, 0);
        store(today - 1, 9, 2 * DAY, OLD, OLD);
        assertPosted(fire(1), s(R.string.notif_daily_full), R.drawable.diamond, "C9:bonus");
        assertEquals(1, flags().getInt("showScreen"));
        // A login today is not a new streak day, so the bonus is not repeated.
        store(today, 9, 2 * DAY, OLD, OLD);
        assertNothing(fire(1), "C9:bonus");
        store(today - 1, 7, 2 * DAY, OLD, OLD);
        assertPosted(fire(1), s(R.string.creepers_text_full), R.drawable.cre, "C7:creeper");
        assertEquals(3, flags().getInt("showScreen"));
    }

    @Test
    public void lapsedDaysPickTheNotificationOrNone() throws Exception {
        TestSupport.startApp();
        int today = at(12, 0);
        // Two lapsed days grant 25 diamonds. Twelve lapsed days match a day with nothing to send,
        // nine with 12 puzzles viewed give a free shovel, thirty give 500 diamonds, and thirty-one
        // match no day.
        store(lapsed(today, 2), 3, 2 * DAY, OLD, OLD);
        assertPosted(fire(1), s(R.string.notif_small_bonus_full), R.drawable.daily_bonus, "L2:free_diamonds");
        assertEquals(25, flags().getInt("freeDiamonds"));
        store(lapsed(today, 12), 3, 2 * DAY, OLD, OLD);
        assertNothing(fire(1), "L12:other");
        store(lapsed(today, 9), 3, 2 * DAY, OLD, OLD);
        game(lapsed(today, 9), 6, 0, 12);
        assertPosted(fire(1), s(R.string.notif_pu_shovel_full), R.drawable.pu_shovel_game, "L9:free_pu");
        assertEquals(1, flags().getInt("freePowerUp"));
        store(lapsed(today, 30), 3, 2 * DAY, OLD, OLD);
        assertPosted(fire(1), s(R.string.notif_bonus_full), R.drawable.diamond_grant, "L30:free_diamonds");
        assertEquals(500, flags().getInt("freeDiamonds"));
        assertEquals(1, flags().getInt("showScreen"));
        store(lapsed(today, 31), 3, 2 * DAY, OLD, OLD);
        assertNothing(fire(1), "L31:no_match");
    }

    @Test
    public void onlyTheSenderPassesARecentNotification() throws Exception {
        TestSupport.startApp();
        int today = at(12, 0);
        // The daily notice is 3 hours old and the sender notice 5 days old, yet type 2 still
        // posts.
        store(today - 1, 1, 3 * HOUR, 5 * DAY, OLD);
        assertPosted(fire(2), s(R.string.invite_win_full), R.drawable.coin_glow, "C1:sender");
        assertNull("the sender was stamped", fire(2));
        assertEquals(Collections.singletonList("C1:sent_recently"), tracked("not_sent"));
        // With the daily notice only an hour old, a type 1 alarm is refused as sent_recently.
        store(today - 1, 1, HOUR, 4 * DAY, OLD);
        assertNothing(fire(1), "C1:sent_recently");
    }

    @Test
    public void quietHoursSendNothing() throws Exception {
        TestSupport.startApp();
        // Half past eleven at night and half past six in the morning both fall in the hours when
        // nothing is sent.
        store(at(23, 30) - 1, 3, 2 * DAY, OLD, OLD);
        assertNothing(fire(1), "C3:early_or_late");
        store(at(6, 30) - 1, 3, 2 * DAY, OLD, OLD);
        assertNothing(fire(2), "C3:early_or_late");
    }

    @Test
    public void livesFullThrottleFollowsTheExperiment() throws Exception {
        TestSupport.startApp();
        int today = at(12, 0);
        store(today - 1, 3, 2 * DAY, OLD, OLD);
        // Variant "2" lets the lives notice through once and then stamps it. Variant "1" refuses
        // it when the daily notice is an hour old. With no variant stored it posts even when both
        // notices are an hour old.
        variant("2");
        assertPosted(fire(3), s(R.string.notif_lives_again_full), R.drawable.lives, ":lives");
        assertNull("lives full was stamped", fire(3));
        assertEquals(Collections.singletonList("3:sent_recently"), tracked("not_sent"));
        store(today - 1, 3, HOUR, OLD, OLD);
        variant("1");
        assertNothing(fire(3), "3:sent_recently");
        store(today - 1, 3, HOUR, OLD, HOUR);
        variant(null);
        assertPosted(fire(3), s(R.string.notif_lives_again_full), R.drawable.lives, ":lives");
    }

    /**
     * Sets the default zone so that the local time is now hour:minute; returns the day of year there.
     */
    private int at(int hour, int minute) {
        context = RuntimeEnvironment.getApplication();
        // UTC minutes into the day. The offset is the target minus this, brought into -720 to 719
        // with floorMod. For example, at 20:00 UTC (1200) and a target of 12:00 (720),
        // floorMod(240, 1440) - 720 = -480 gives GMT-08:00.
        long utc = System.currentTimeMillis() / 60000 % 1440;
        long off = Math.floorMod(hour * 60 + minute - utc + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
        // The day of year is read after the zone change, so it is the day at the target local
        // time.
        return Util.getDayOfYear();
    }

    /**
     * The last login that leaves `days` lapsed days, wrapped over the year end as the receiver does.
     */
    private static int lapsed(int today, int days) {
        // With today 100 and 2 days, the last login is 97, leaving 98 and 99 lapsed; with today 5
        // and 9 days, -5 becomes 360.
        int day = today - days - 1;
        return day <= 0 ? day + 365 : day;
    }

    /**
     * Stores the player, game and flag state; the notification times are seconds ago.
     */
    private void store(int lastLogin, int consLogins, long dailyAgo, long senderAgo, long lifeAgo) throws Exception {
        long now = Util.getCurrentTimestamp();
        Cocos2dxLocalStorage.setItem("wc_user.json", TestSupport.userJson("R7"));
        // Lives 6, the life timer 0 minutes ago and 0 puzzles viewed, the same order of arguments
        // that game() uses.
        Cocos2dxLocalStorage.setItem("wc.json", TestSupport.gameJson(lastLogin, consLogins, 6, 0, 0));
        // Each notification time is now minus its age, and the other flags start from their reset
        // values, so no earlier alarm leaks in.
        Cocos2dxLocalStorage.setItem("wc_native_flags.json", new JSONObject().put("lastDailyNotif", now - dailyAgo)
                .put("lastLifeNotif", now - lifeAgo).put("lastSenderNotif", now - senderAgo)
                .put("showScreen", -1).put("freePass", false).put("freeDiamonds", 0).put("freePowerUp", 0)
                .put("lastProcessing", 0).put("lastWrite", 0).put("tryReferrer", "").put("lastCpuUsage", 0)
                .put("wInfo", "").toString());
    }

    /**
     * Stores the game state with these lives, life timer and puzzles viewed; the streak is 3.
     */
    private void game(int lastLogin, int lives, int timerMinutesAgo, int maxPuzViewed) throws Exception {
        Cocos2dxLocalStorage.setItem("wc.json", TestSupport.gameJson(lastLogin, 3, lives, timerMinutesAgo, maxPuzViewed));
    }

    private void variant(String lifeFull) throws Exception {
        JSONObject experiments = new JSONObject();
        if (lifeFull != null)
            experiments.put("life_full", lifeFull);
        Cocos2dxLocalStorage.setItem("wc_experiments.json", experiments.toString());
    }

    private Notification fire(int type) throws Exception {
        return fire("{\"type\":" + type + "}");
    }

    /**
     * Posts the alarm as Android does (info null: no extras) and returns the notification shown.
     */
    private Notification fire(String info) throws Exception {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notifications of any earlier fire, so the first shown is this alarm's.
        manager.cancelAll();
        mark = Track.get().getNumEntries();
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (info != null)
            intent.putExtra("info", info);
        // Called directly, not broadcast, so it runs on this thread and its effects are seen at
        // once.
        new AlarmReceiver().onReceive(context, intent);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    /**
     * "Class:Order" of the entries with this Phylum tracked by the last alarm.
     */
    private List<String> tracked(String phylum) throws Exception {
        List<String> found = new ArrayList<>();
        List<JSONObject> queue = Track.get().getTrackingData();
        for (JSONObject entry : queue.subList(mark, queue.size())) {
            JSONObject data = entry.getJSONObject("data");
            if (data.getString("Phylum").equals(phylum))
                found.add(data.getString("Class") + ":" + data.getString("Order"));
        }
        return found;
    }

    private JSONObject flags() throws Exception {
        return new JSONObject(Cocos2dxLocalStorage.getItem("wc_native_flags.json"));
    }

    private String s(int id) {
        return context.getString(id);
    }

    private void assertPosted(Notification n, String text, int art, String sent) throws Exception {
        assertNotNull("nothing posted", n);
        assertEquals(s(R.string.game_name), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(n.getLargeIcon().getBitmap().sameAs(BitmapFactory.decodeResource(context.getResources(), art)));
        // Each post stamps lastDailyNotif, whatever the type.
        assertTrue(Util.getCurrentTimestamp() - flags().getLong("lastDailyNotif") < 60);
        // Exactly one "sent" entry, whose Class:Order is the reason the notification was picked.
        assertEquals(Collections.singletonList(sent), tracked("sent"));
    }

    private void assertNothing(Notification n, String notSent) throws Exception {
        assertNull(n);
        // Every test stores a daily notice at least an hour old, so this holds only if the alarm
        // did not stamp it again.
        assertTrue(Util.getCurrentTimestamp() - flags().getLong("lastDailyNotif") >= HOUR);
        assertEquals(Collections.singletonList(notSent), tracked("not_sent"));
    }

    /**
     * The small and large layouts show the messages and the action.
     */
    private void assertLayouts(Notification n, String shortMsg, String fullMsg, String action) {
        assertNotNull("no notif_small layout", n.contentView);
        assertNotNull("no notif_large layout", n.bigContentView);
        assertEquals(R.layout.notif_small, n.contentView.getLayoutId());
        assertEquals(R.layout.notif_large, n.bigContentView.getLayoutId());
        assertEquals(shortMsg, text(n.contentView, R.id.notif_msg));
        assertEquals(fullMsg, text(n.bigContentView, R.id.notif_msg));
        assertEquals(action, text(n.bigContentView, R.id.notif_action));
    }

    private String text(RemoteViews views, int id) {
        // A RemoteViews can't be read directly; it is inflated into a throwaway parent to read the
        // TextView's text.
        return ((TextView) views.apply(context, new FrameLayout(context)).findViewById(id)).getText().toString();
    }
}
