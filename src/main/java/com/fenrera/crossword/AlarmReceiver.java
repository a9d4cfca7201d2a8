/*
 * Handles scheduled local-notification alarms for a crossword game. Each broadcast first gives the
 * app's singletons this context, then reads an alarm type from a JSON info extra and hands off to
 * the handler for that type. Handlers decide whether to post from some mix of login history, send
 * timestamps kept in Flags, the hour of day, an experiment variant or a shared-preferences
 * counter. They record each skip through Track counters and Analytics events. Posting goes through
 * sendNotif, which builds a custom-layout notification that opens AppActivity, stamps the send
 * times the throttles read, and saves Flags. After handling, tracking is saved and synced, and
 * exitApp schedules a process exit a minute later unless setAppLive has marked the app live.
 */
package com.fenrera.crossword;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * The instance fields hold the context and singletons captured at the start of onReceive. The
 * handlers read these fields instead of taking them as parameters, so they are only meaningful
 * when called from onReceive after that setup.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Read on the exit timer's thread and written through setAppLive from other callers, so it is
     * volatile to make the timer see the latest value.
     */
    private static volatile boolean appLive;
    /**
     * In milliseconds, as Timer.schedule takes them, so the exit recheck runs 60 seconds after
     * exitApp is called.
     */
    private static final int APP_STOP_INTERVAL = 60000;
    private Context context = null;
    private Flags flags = null;
    private Game game = null;
    private Track track = null;
    /**
     * The alarm type parsed from the info extra. It stays 0 until parsing succeeds, and each
     * handler also receives it as an argument.
     */
    private int type = 0;

    /**
     * Reason labels appended to the NO-NOTIF log lines. The tracked counters and analytics events
     * carry their own lowercase reason strings instead.
     */
    public enum ERRORS {
        SENT_RECENTLY,
        C_0,
        C_NO_MATCH,
        C_SENT_RECENTLY,
        L_0,
        L_NO_MATCH,
        L_SENT_RECENTLY,
        NO_LIVES,
        DB_GRANTED,
        PU_DIFFERENT,
        EARLY_OR_LATE
    }

    static {
        // A fresh process starts out as not live, so an alarm that wakes the process lets exitApp
        // schedule the exit unless the app marks itself live first.
        appLive = false;
    }

    /**
     * Entry point for each alarm broadcast, with a fixed order of steps. Crash reporting and Cocos
     * local storage come first. Every singleton then gets the context before its get() is called.
     * Then the type is parsed, the matching handler runs, and tracking is flushed before the exit
     * is scheduled.
     */
    public void onReceive(Context context, Intent intent) {
        Fabric.with(context, new Crashlytics(), new CrashlyticsNdk());
        // setContext comes before init so the jsb.sqlite store opens with this receiver's context.
        // The init result is only logged and does not change the flow.
        Cocos2dxLocalStorage.setContext(context);
        Log.i("DTC", "Cocos local storage init:" + Cocos2dxLocalStorage.init("jsb.sqlite", "data"));
        this.context = context;
        // A failure here is reported and counted, and handling then goes on. Any field whose get()
        // did not run stays null, which is why track is null-checked on every exit path below.
        try {
            User.setContext(context);
            Game.setContext(context);
            Flags.setContext(context);
            Track.setContext(context);
            Experiment.setContext(context);
            Util.setContext(context);
            this.game = Game.get();
            this.flags = Flags.get();
            this.track = Track.get();
            Analytics.init(context);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.i("DTC", "Exception when attempting to init in alarm");
            Track.trackCounter("local", "error", "", "alarm_init", "", "", "", "1", "");
        }
        // Each early exit below still saves and syncs tracking and then schedules the exit, so the
        // counter recorded just before it is flushed too.
        Bundle data = intent.getExtras();
        if (data == null) {
            Log.i("DTC", "Alarm triggered without bundle.");
            Track.trackCounter("local", "not_sent", "", "bundle_missing", "", "", "", "1", "");
            if (this.track != null) {
                this.track.save();
                this.track.syncTracking();
            }
            Analytics.alarmErrorEvent("");
            exitApp();
            return;
        }
        try {
            // info must be a JSON string holding a type readable as an int. A missing extra,
            // malformed JSON, or a missing or unparsable type all land in the catch and end
            // handling without a notification.
            JSONObject alarmBundleInfo = new JSONObject(data.getString("info"));
            this.type = alarmBundleInfo.getInt("type");
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.i("DTC", "Type param missing from bundled info in AlarmReceiver");
            Track.trackCounter("local", "not_sent", "", "missing_type", "", "", "", "1", "");
            if (this.track != null) {
                this.track.save();
                this.track.syncTracking();
            }
            Analytics.alarmErrorEvent("");
            exitApp();
            return;
        }
        // This day label is used only by the come-back handler. handleDailyNotif recomputes its
        // own label from the same stored values.
        int lastLogin = this.game.getLastLogin();
        int consLogins = this.game.getConsecutiveLogins();
        int dayOfYear = Util.getDayOfYear();
        boolean consecutive = false;
        String day = "";
        // A zero last login, a login today and a login yesterday all count as consecutive. For
        // example, dayOfYear 100 and lastLogin 97 give "L2". The lapsed days wrap over the year
        // end as in handleDailyNotif, so dayOfYear 2 and lastLogin 360 give "L6".
        int lapsedDays = (dayOfYear - lastLogin) - 1;
        if (lapsedDays < 0) lapsedDays += 365;
        // dayOfYear - 1 and lapsedDays == 0 agree except across the year end. For dayOfYear 1 and
        // lastLogin 365, the difference is -365, which wraps to 0, so the login counts as
        // consecutive with label "C" plus the count.
        if (lastLogin == 0 || lastLogin == dayOfYear || lastLogin == dayOfYear - 1 || lapsedDays == 0) {
            consecutive = true;
        }
        if (consecutive) {
            day = "C" + consLogins;
        } else {
            day = "L" + lapsedDays;
        }
        // Recorded for every successfully parsed type before dispatch, including types that no
        // handler covers.
        Analytics.alarmEvent(this.type + "");
        // Types 1 to 5 send their notifications. Any other type only records the alarm event
        // before tracking is flushed and the exit is scheduled.
        switch (type) {
            case 1:
            case 2:
                //daily login, 2 being the sender slot
                this.handleDailyNotif(this.type);
                break;
            case 3:
                //full lives
                this.handleAlarmAfter(this.type);
                break;
            case 4:
                //come back
                this.handleAlarmComeBack(this.type, day);
                break;
            case 5:
                //daily cw
                this.handleDailyCrosswordUnlockNotif(this.type);
                break;
            default:
                break;
        }
        // Reached after every handler, whether it sent or skipped, so the counters the handler
        // wrote are persisted and synced before exit.
        if (this.track != null) {
            this.track.save();
            this.track.syncTracking();
        }
        this.exitApp();
    }

    /**
     * A true value stops exitApp from scheduling an exit. If set to true within the minute after
     * scheduling, it also makes the pending timer skip System.exit at its recheck.
     */
    public static void setAppLive(boolean live) {
        appLive = live;
    }

    /**
     * The process ends only if the app is not live both when this runs and again when the timer
     * fires. A player who opens the app within the 60 seconds therefore keeps the process running.
     */
    private void exitApp() {
        Log.i("DTC", "exit application :: appLive: " + appLive);
        if (!appLive) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        if (!AlarmReceiver.appLive) {
                            // System.exit ends the whole process, including any part of the app
                            // that is running in it.
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    // Ends the timer's thread when the app stayed live.
                    timer.cancel();
                }
            }, APP_STOP_INTERVAL);
        }
    }

    /**
     * Rotates a seven-day category cycle stored as "day" in CrossPrefs. The stored value is
     * advanced before the notification is built, and the message uses the value as it was read.
     * For example, a stored 7 is saved as 1 and the message names Flashback; a stored 3 is saved
     * as 4 and names Sports.
     */
    private void handleDailyCrosswordUnlockNotif(int type) {
        String game = context.getResources().getString(R.string.game_name);
        String msg;
        int day;
        try {
            SharedPreferences prefs = context.getSharedPreferences("CrossPrefs", Context.MODE_PRIVATE);
            // A missing key reads as -1. Values of 0 or below are left unchanged and fall to the
            // default case below, so nothing is sent and this method never starts the cycle
            // itself.
            day = prefs.getInt("day", -1);
            if (day > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                // (day % 7) + 1 keeps the saved value in 1..7 for any positive input. A stored 9
                // is saved as 3, but since 9 is outside 1..7 nothing is sent on this alarm.
                editor.putInt("day", (day % 7) + 1);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A preferences failure skips the notification entirely, and the catch leaves no
            // counter behind.
            return;
        }

        Log.i("DTC", "Setting up daily crossword notif for day " + day);
        String cw = "";
        switch (day) {
            case 1:
                cw = "Your new " + "Mixed bag";
                break;
            case 2:
                cw = "Your new " + "Music";
                break;
            case 3:
                cw = "Your new " + "Sports";
                break;
            case 4:
                cw = "Your new " + "Television";
                break;
            case 5:
                cw = "Your new " + "Movies";
                break;
            case 6:
                cw = "Your new " + "Academics";
                break;
            case 7:
                cw = "Your new " + "Flashback";
                break;
            default:
                return;
        }
        msg = cw + " crossword is ready!";
        Bitmap bonus = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Bitmap small = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_game_icon);
        String action = context.getResources().getString(R.string.notif_daily_action);
        // The same msg serves as both short and full text. The empty day label marks the sent
        // counter as not tied to login history, and sendNotif saves flags after posting, screen
        // flag included.
        flags.setShowScreen(1);
        sendNotif("", "other", type, game, msg, msg, bonus, small, action);
    }

    /**
     * Picks the daily notification from login history. The gates run in order: quiet hours, then
     * the recent-send throttle with its sender exception, then either the consecutive table keyed
     * by consLogins % 7 or the lapsed tables keyed by lapsedDays. Each skip writes a not_sent
     * counter and an analytics event carrying the day label and reason, then returns. Only a table
     * match reaches sendNotif, with whatever flags that case set beforehand.
     */
    private void handleDailyNotif(int type) {
        Log.i("DTC", "Handling daily notif:" + type);
        int lastLogin = this.game.getLastLogin();
        int consLogins = this.game.getConsecutiveLogins();
        int dayOfYear = Util.getDayOfYear();

        long lastDailyNotif = this.flags.getLastDailyNotif();
        long lastSenderNotif = this.flags.getLastSenderNotif();
        long currentTime = Util.getCurrentTimestamp();
        boolean sentRecently = false;

        int lapsedDays = (dayOfYear - lastLogin) - 1;
        if (lapsedDays < 0) lapsedDays += 365;

        boolean consecutive = false;
        if (lastLogin == 0 || lastLogin == dayOfYear || lastLogin == dayOfYear - 1 || lapsedDays == 0) {
            consecutive = true;
        }
        String day;
        if (consecutive) {
            day = "C" + consLogins;
        } else {
            day = "L" + lapsedDays;
        }
        // Logged for every daily alarm before any gate, so skipped alarms still appear in
        // analytics.
        Analytics.alarmEventFor(day, String.valueOf(type));

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Quiet hours use local time. Hours 7 through 22 pass, while 23 and 0 through 6 are
        // blocked, so 22:59 sends and 23:00 does not.
        if (hour >= 23 || hour < 7) {
            Log.i("DTC", "NO-NOTIF :: " + ERRORS.EARLY_OR_LATE);
            Track.trackCounter("local", "not_sent", day, "early_or_late", String.valueOf(type), String.valueOf(lastDailyNotif), String.valueOf(lastSenderNotif), "0", "");
            Analytics.notifNotSentEventFor(day, String.valueOf(type), "early_or_late");
            return;
        }

        // The threshold is in the same units as Util.getCurrentTimestamp(), and the gap is
        // measured from the last notification of any kind, since sendNotif stamps lastDailyNotif
        // for each one. A recent send blocks this alarm unless the exception below applies.
        if (currentTime - lastDailyNotif < 43200) {
            sentRecently = true;
            Log.i("DTC", "Sent recently:" + sentRecently + ";" + consLogins + ";" + (currentTime - lastSenderNotif));
            // only the day-one sender notif may go out again, and only if no sender notif was sent lately
            if (consLogins != 1 || type != 2 || currentTime - lastSenderNotif < 259200) {
                Log.i("DTC", "NO-NOTIF :: " + ERRORS.SENT_RECENTLY);
                Track.trackCounter("local", "not_sent", day, "sent_recently", String.valueOf(type), String.valueOf(lastDailyNotif), String.valueOf(lastSenderNotif), "0", "");
                Analytics.notifNotSentEventFor(day, String.valueOf(type), "sent_recently");
                return;
            }
        }

        Log.i("DTC", "Last login info:" + lastLogin + ";" + consLogins);
        String game = context.getResources().getString(R.string.game_name);
        String msg = context.getResources().getString(R.string.notif_daily_short);
        String action = context.getResources().getString(R.string.notif_daily_action);
        String fullMsg = msg;
        Bitmap bonus = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Bitmap small = null;
        Log.i("DTC", "Notif info:" + lastLogin + ";" + dayOfYear);
        String notifName = "";
        if (consecutive) {
            // Java's % keeps the sign, so dayOfCycle is 0..6 for a non-negative count and negative
            // otherwise, which falls to the default case. For example, consLogins 9 gives 2, the
            // bonus case, and consLogins 10 gives 3, the invite case.
            int dayOfCycle = consLogins % 7;
            Log.i("DTC", "Cons day:" + dayOfCycle);
            // This is also the only branch that can follow a passed throttle with sentRecently
            // true, because the exception above requires these same two values.
            if (consLogins == 1 && type == 2) {
                notifName = "sender";

                msg = context.getResources().getString(R.string.invite_win_short);
                fullMsg = context.getResources().getString(R.string.invite_win_full);
                action = context.getResources().getString(R.string.invite_now);

                bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin_glow);
                small = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin_glow);
                flags.setShowScreen(23);
            } else {
                if (sentRecently) {
                    Track.trackCounter("local", "not_sent", day, "sent_recently", String.valueOf(type), String.valueOf(lastDailyNotif), String.valueOf(lastSenderNotif), "0", "");
                    Log.i("DTC", "NO-NOTIF :: " + ERRORS.C_SENT_RECENTLY + " NOTIF-TYPE :: " + day);
                    Analytics.notifNotSentEventFor(day, String.valueOf(type), "sent_recently");
                    return;
                }
                // A zero count would otherwise hit case 0. It is moved to the lives case so a
                // player with no consecutive logins still gets a notification, while counts 7, 14
                // and so on still reach case 0.
                if (dayOfCycle == 0 && consLogins == 0) {
                    dayOfCycle = 1;
                }
                switch (dayOfCycle) {
                    case 0:
                        notifName = "creeper";
                        if (consLogins != 0) {
                            msg = context.getResources().getString(R.string.creepers_text_small);
                            fullMsg = context.getResources().getString(R.string.creepers_text_full);
                            bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.cre);
                            small = BitmapFactory.decodeResource(context.getResources(), R.drawable.cre);
                            action = context.getResources().getString(R.string.notif_hidden_action);
                            flags.setShowScreen(3);
                            break;
                        } else {
                            Track.trackCounter("local", "not_sent", day, "creeper", String.valueOf(type), String.valueOf(lastDailyNotif), String.valueOf(consLogins), "1", "");
                            Log.i("DTC", "NO-NOTIF ::" + ERRORS.C_0 + " NOTIF-TYPE :: " + day);
                            Analytics.notifNotSentEventFor(day, String.valueOf(type), "creeper");
                            return;
                        }
                    case 1:
                        notifName = "lives";
                        msg = context.getResources().getString(R.string.notif_lives_short);
                        fullMsg = context.getResources().getString(R.string.notif_lives_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.lives_small);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.lives_small);
                        action = context.getResources().getString(R.string.notif_lives_action);
                        flags.setShowScreen(3);
                        break;
                    case 2:
                        notifName = "bonus";
                        // Sent only when the last login was not today. With lastLogin equal to
                        // dayOfYear, this cycle day records a bonus skip instead.
                        if (lastLogin != dayOfYear) {
                            msg = context.getResources().getString(R.string.notif_daily_short);
                            fullMsg = context.getResources().getString(R.string.notif_daily_full);
                            bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.diamond);
                            small = BitmapFactory.decodeResource(context.getResources(), R.drawable.diamond);
                            action = context.getResources().getString(R.string.notif_daily_action);
                            flags.setShowScreen(1);
                            break;
                        } else {
                            Track.trackCounter("local", "not_sent", day, "bonus", String.valueOf(type), "", "", "0", "");
                            Log.i("DTC", "NO-NOTIF ::" + ERRORS.DB_GRANTED + " NOTIF-TYPE :: " + day);
                            Analytics.notifNotSentEventFor(day, String.valueOf(type), "bonus");
                            return;
                        }
                    case 3:
                        notifName = "invite";
                        msg = context.getResources().getString(R.string.invite_win_short);
                        fullMsg = context.getResources().getString(R.string.invite_win_full);
                        action = context.getResources().getString(R.string.invite_now);

                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin_glow);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin_glow);
                        flags.setShowScreen(23);
                        break;
                    case 4:
                        notifName = "head_jungle";
                        msg = context.getResources().getString(R.string.notif_hidden_short);
                        fullMsg = context.getResources().getString(R.string.notif_hidden_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.diamond);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.diamond);
                        action = context.getResources().getString(R.string.notif_hidden_action);
                        flags.setShowScreen(3);
                        break;
                    case 5:
                        notifName = "head_jungle";
                        msg = context.getResources().getString(R.string.notif_lost_short);
                        fullMsg = context.getResources().getString(R.string.notif_lost_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.paw_print);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.paw_print);
                        action = context.getResources().getString(R.string.notif_lost_action);
                        flags.setShowScreen(3);
                        break;
                    case 6:
                        notifName = "spider";
                        msg = context.getResources().getString(R.string.save_jungle);
                        fullMsg = context.getResources().getString(R.string.save_jungle_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.spider);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.spider);
                        action = context.getResources().getString(R.string.notif_hidden_action);
                        flags.setShowScreen(3);
                        break;
                    default:
                        Track.trackCounter("local", "not_sent", day, "no_match", String.valueOf(type), "", "", "1", "");
                        Log.i("DTC", "NO-NOTIF ::" + ERRORS.C_NO_MATCH + " NOTIF-TYPE :: " + day);
                        Analytics.notifNotSentEventFor(day, String.valueOf(type), "no_match");
                        return;
                }
            }
        } else {
            if (lapsedDays < 0) {
                lapsedDays += 365;
                day = "L" + lapsedDays;
            }

            Log.i("DTC", "Lapsed Days:" + lapsedDays);
            // The sender exception applies only on the consecutive path, so a lapsed player with a
            // recent send always stops here.
            if (sentRecently) {
                Track.trackCounter("local", "not_sent", day, "sent_recently", String.valueOf(type), String.valueOf(lastDailyNotif), String.valueOf(consLogins), "1", "");
                Log.i("DTC", "NO-NOTIF ::" + ERRORS.L_SENT_RECENTLY + " NOTIF-TYPE :: " + day);
                Analytics.notifNotSentEventFor(day, String.valueOf(type), "sent_recently");
                return;
            }
            // Up to 29 lapsed days use a 16-slot table keyed by lapsedDays % 16, so slots repeat.
            // lapsedDays 1 and 17 both give lives, and 2 and 18 both give the power-up or diamonds
            // offer.
            if (lapsedDays < 30) {
                switch (lapsedDays % 16) {
                    // These slots send nothing. lapsedDays 0 never arrives here because it counts
                    // as consecutive, but 12, 14, 16 and 28 do.
                    case 0:
                    case 12:
                    case 14:
                        notifName = "other";
                        Track.trackCounter("local", "not_sent", day, notifName, String.valueOf(type), String.valueOf(lastDailyNotif), String.valueOf(consLogins), "1", "");
                        Analytics.notifNotSentEventFor(day, String.valueOf(type), notifName);
                        return;

                    case 1:
                        notifName = "lives";
                        msg = context.getResources().getString(R.string.notif_lives_short);
                        fullMsg = context.getResources().getString(R.string.notif_lives_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.lives_small);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.lives_small);
                        action = context.getResources().getString(R.string.notif_lives_action);
                        flags.setShowScreen(3);
                        break;
                    case 2:
                    case 9:
                        Log.i("DTC", "Lapsed - possible powerup");
                        // The grant depends on unlock state. With any power-up unlocked, the free
                        // power-up flag is set; otherwise 25 free diamonds are flagged. Both are
                        // recorded in flags, which sendNotif saves after posting.
                        if (this.game.isAnyPowerUpUnlocked()) {
                            notifName = "free_pu";
                            msg = context.getResources().getString(R.string.notif_pu_shovel_short);
                            fullMsg = context.getResources().getString(R.string.notif_pu_shovel_full);
                            bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.pu_shovel_game);
                            small = BitmapFactory.decodeResource(context.getResources(), R.drawable.pu_shovel);
                            action = context.getResources().getString(R.string.notif_pu_shovel_action);
                            flags.setFreePowerUp(1);
                            flags.setShowScreen(3);
                            break;
                        } else {
                            Log.i("DTC", "Sending free diamonds notif");
                            notifName = "free_diamonds";
                            msg = context.getResources().getString(R.string.notif_small_bonus_short);
                            fullMsg = context.getResources().getString(R.string.notif_small_bonus_full);
                            bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.daily_bonus);
                            small = BitmapFactory.decodeResource(context.getResources(), R.drawable.diamond);
                            action = context.getResources().getString(R.string.notif_small_bonus_action);
                            flags.setFreeDiamonds(25);
                            flags.setShowScreen(3);
                            break;
                        }
                    case 3:
                        notifName = "head_jungle";
                        msg = context.getResources().getString(R.string.notif_hidden_short);
                        fullMsg = context.getResources().getString(R.string.notif_hidden_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.diamond);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.diamond);
                        action = context.getResources().getString(R.string.notif_hidden_action);
                        flags.setShowScreen(3);
                        break;
                    case 4:
                        notifName = "head_jungle";
                        msg = context.getResources().getString(R.string.notif_lost_short);
                        fullMsg = context.getResources().getString(R.string.notif_lost_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.paw_prints);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.paw_print);
                        action = context.getResources().getString(R.string.notif_lost_action);
                        flags.setShowScreen(3);
                        break;
                    case 5:
                        notifName = "spider";
                        msg = context.getResources().getString(R.string.save_jungle);
                        fullMsg = context.getResources().getString(R.string.save_jungle_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.spider);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.spider);
                        action = context.getResources().getString(R.string.notif_hidden_action);
                        flags.setShowScreen(3);
                        break;
                    case 6:
                        notifName = "bonus";
                        msg = context.getResources().getString(R.string.notif_daily_short);
                        fullMsg = context.getResources().getString(R.string.notif_daily_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.daily_bonus);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.diamond);
                        action = context.getResources().getString(R.string.notif_daily_action);
                        flags.setShowScreen(1);
                        break;
                    // No small bitmap is set here, so it stays null and getNotif shows the large
                    // pesky bitmap in the collapsed layout too.
                    case 7:
                        notifName = "pesky";
                        msg = context.getResources().getString(R.string.notif_pesky_short);
                        fullMsg = context.getResources().getString(R.string.notif_pesky_full);
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.pesky_small);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.pesky_puzzle);
                        action = context.getResources().getString(R.string.notif_pesky_action);
                        flags.setShowScreen(3);
                        break;
                    case 8:
                        notifName = "creeper";
                        msg = context.getResources().getString(R.string.creepers_text_small);
                        fullMsg = context.getResources().getString(R.string.creepers_text_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.cre);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.cre);
                        action = context.getResources().getString(R.string.notif_hidden_action);
                        flags.setShowScreen(3);
                        break;
                    case 10:
                        notifName = "lives";
                        msg = context.getResources().getString(R.string.notif_lives_short);
                        fullMsg = context.getResources().getString(R.string.notif_lives_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.lives_small);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.lives_small);
                        action = context.getResources().getString(R.string.notif_lives_action);
                        flags.setShowScreen(3);
                        break;
                    case 11:
                        notifName = "free_pass";
                        msg = context.getResources().getString(R.string.notif_pass_short);
                        fullMsg = context.getResources().getString(R.string.notif_pass_full);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.level_unlocked_small);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.level_unlocked);
                        action = context.getResources().getString(R.string.notif_pass_action);
                        flags.setShowScreen(3);
                        // Besides screen 3, this slot flags a free pass. Like the other grants, it
                        // is set before posting and persisted by the save in sendNotif.
                        flags.setFreePass();
                        break;
                    case 13:
                        notifName = "spider";
                        msg = context.getResources().getString(R.string.save_jungle);
                        fullMsg = context.getResources().getString(R.string.save_jungle_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.spider);
                        action = context.getResources().getString(R.string.notif_pesky_action);
                        flags.setShowScreen(3);
                        break;
                    // Like slot 13, this leaves the small bitmap null and uses the pesky action
                    // text.
                    case 15:
                        notifName = "creeper";
                        msg = context.getResources().getString(R.string.creepers_text_small);
                        fullMsg = context.getResources().getString(R.string.creepers_text_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.cre);
                        action = context.getResources().getString(R.string.notif_pesky_action);
                        flags.setShowScreen(3);
                        break;
                    default:
                        msg = fullMsg;
                        notifName = "other";
                        break;
                }
            } else if (lapsedDays < 30) {
                Track.trackCounter("local", "not_sent", day, "no_match", String.valueOf(type), "", "", "0", "");
                Log.i("DTC", "NO-NOTIF ::" + ERRORS.L_NO_MATCH + " NOTIF-TYPE :: " + day);
                Analytics.notifNotSentEventFor(day, String.valueOf(type), "no_match");
                return;
            } else {
                // From 30 lapsed days on, a 14-day cycle sends only on slots 0 and 7. lapsedDays
                // 30, 44 and 58 grant 500 diamonds; 37, 51 and 65 send lives; every other day is a
                // no_match skip.
                switch ((lapsedDays - 30) % 14) {
                    case 0:
                        notifName = "free_diamonds";
                        msg = context.getResources().getString(R.string.notif_bonus_short);
                        fullMsg = context.getResources().getString(R.string.notif_bonus_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.diamond_grant);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.diamond_grant_small);
                        action = context.getResources().getString(R.string.notif_bonus_action);
                        flags.setFreeDiamonds(500);
                        flags.setShowScreen(1);
                        break;
                    case 7:
                        notifName = "lives";
                        msg = context.getResources().getString(R.string.notif_lives_short);
                        fullMsg = context.getResources().getString(R.string.notif_lives_again_full);
                        bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.lives);
                        small = BitmapFactory.decodeResource(context.getResources(), R.drawable.lives_small);
                        action = context.getResources().getString(R.string.notif_lives_action);
                        flags.setShowScreen(3);
                        break;
                    default:
                        Track.trackCounter("local", "not_sent", day, "no_match", String.valueOf(type), "", "", "0", "");
                        Log.i("DTC", "NO-NOTIF ::" + ERRORS.L_NO_MATCH + " NOTIF-TYPE :: " + day);
                        Analytics.notifNotSentEventFor(day, String.valueOf(type), "no_match");
                        return;
                }
            }
        }
        // Reached only by cases that set notifName and their flags. Every other path has already
        // returned after recording its reason.
        sendNotif(day, notifName, type, game, msg, fullMsg, bonus, small, action);
    }

    /**
     * Come-back alarm. Players whose highest viewed puzzle is 5 or more are skipped (4 still
     * passes). Others are then throttled by the same 43200 gap on lastDailyNotif that the daily
     * alarm uses. day is the label from onReceive and goes into the counters and the activity
     * extras.
     */
    private void handleAlarmComeBack(int type, String day) {
        String game;
        if (this.game.getMaxPuzViewed() >= 5) {
            Track.trackCounter("local", "not_sent", day, "level_high", String.valueOf(type), "", "", "0", "");
            Log.i("DTC", "NO-NOTIF ::" + ERRORS.L_NO_MATCH + " NOTIF-TYPE :: " + day);
            Analytics.notifNotSentEventFor(day, String.valueOf(type), "level_high");
        } else if (Util.getCurrentTimestamp() - this.flags.getLastDailyNotif() < 43200) {
            Track.trackCounter("local", "not_sent", day, "sent_recently", String.valueOf(type), "", "", "0", "");
            Log.i("DTC", "NO-NOTIF ::" + ERRORS.SENT_RECENTLY + " NOTIF-TYPE :: " + day);
            Analytics.notifNotSentEventFor(day, String.valueOf(type), "sent_recently");
        } else {
            game = context.getResources().getString(R.string.game_name);
            String msg = context.getResources().getString(R.string.notif_come_back_short);
            String fullMsg = context.getResources().getString(R.string.notif_come_back_full);
            String action = context.getResources().getString(R.string.notif_come_back_action);
            Bitmap bonus = BitmapFactory.decodeResource(context.getResources(), R.drawable.pesky_small);
            Bitmap small = BitmapFactory.decodeResource(context.getResources(), R.drawable.pesky_small);

            // Unlike the daily cases, no screen flag is set before this send.
            sendNotif(day, "come_back", type, game, msg, fullMsg, bonus, small, action);

            Log.i("DTC", "Sending come back alarm");
        }
    }

    /**
     * Lives-full alarm, reached for type 3. The throttle depends on the life_full experiment.
     * Variant 2 waits 86400 units since the last lives notification, which sendNotif stamps for
     * type 3. Any other variant uses the 43200 gap on the last notification of any kind. Something
     * is sent only when lives are actually full.
     */
    private void handleAlarmAfter(int type) {
        Log.i("DTC", "Handling alarm after");
        try {
            Experiment exp = Experiment.get();
            // Set before the variant is read, so getchosenVariant refers to this experiment.
            exp.setExperimentName("life_full");
            // parseInt throws on a non-numeric variant. The catch below only prints the error, so
            // no throttle applies and the lives check alone decides.
            if (Integer.parseInt(exp.getchosenVariant()) != 2) {
                if (wasSentRecently(type)) {
                    Log.i("DTC", "NO-NOTIF :: " + ERRORS.SENT_RECENTLY);
                    return;
                }
            } else {
                long lastLifeNotif = this.flags.getLastLifeNotif();
                if (Util.getCurrentTimestamp() - lastLifeNotif < 86400) {
                    int consLogins = this.game.getConsecutiveLogins();
                    long lastSenderNotif = this.flags.getLastSenderNotif();
                    // This throttle skip is counted in Track but, unlike the daily paths, sends no
                    // analytics event.
                    Track.trackCounter("local", "not_sent", String.valueOf(consLogins), "sent_recently", String.valueOf(type), String.valueOf(lastLifeNotif), String.valueOf(lastSenderNotif), "0", "");
                    Log.i("DTC", "NO-NOTIF :: " + ERRORS.SENT_RECENTLY);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int consLogins = this.game.getConsecutiveLogins();
        long lastDailyNotif = this.flags.getLastDailyNotif();
        String game = context.getResources().getString(R.string.game_name);
        String msg = context.getResources().getString(R.string.notif_lives_short);
        String fullMsg = context.getResources().getString(R.string.notif_lives_again_full);
        String action = context.getResources().getString(R.string.notif_lives_action);
        Bitmap large = BitmapFactory.decodeResource(context.getResources(), R.drawable.lives);
        Bitmap small = BitmapFactory.decodeResource(context.getResources(), R.drawable.lives_small);

        // Lives are checked at alarm time. If they are not full, a not_sent lives counter is
        // written with the last send time and the login count.
        if (this.game.areLivesFull()) {
            sendNotif("", "lives", type, game, msg, fullMsg, large, small, action);

            Log.i("DTC", "Sending lives full from alarm");
        } else {
            Log.i("DTC", "Not Sending lives full from alarm - lives not full");
            Track.trackCounter("local", "not_sent", "", "lives", String.valueOf(type), String.valueOf(lastDailyNotif), String.valueOf(consLogins), "1", "");
        }
    }

    /**
     * Returns true and writes a sent_recently counter when the last notification of any kind is
     * under 43200 units old. A gap of 43199 counts as recent; 43200 does not. Unlike
     * handleDailyNotif, it has no sender exception.
     */
    private boolean wasSentRecently(int type) {
        int consLogins = this.game.getConsecutiveLogins();
        long lastDailyNotif = this.flags.getLastDailyNotif();
        long lastSenderNotif = this.flags.getLastSenderNotif();
        if (Util.getCurrentTimestamp() - lastDailyNotif >= 43200) {
            return false;
        }
        Track.trackCounter("local", "not_sent", String.valueOf(consLogins), "sent_recently", String.valueOf(type), String.valueOf(lastDailyNotif), String.valueOf(lastSenderNotif), "0", "");
        return true;
    }

    /**
     * day is the day label ("C…"/"L…" or empty) and notifName is the notification name. Both are
     * passed to the activity as extras and to the sent counters.
     */
    private void sendNotif(String day, String notifName, int type, String game, String msg, String fullMsg, Bitmap large, Bitmap small, String action) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping opens AppActivity. SINGLE_TOP hands the intent to an existing top instance
        // through onNewIntent instead of stacking a new one.
        Intent notificationIntent = new Intent(context, AppActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        // These extras travel with the tap, so the activity receives the day label, notification
        // name and alarm number of the notification that was opened.
        bundle.putString("from", "local");

        Log.i("DTC", "Track day:" + day);
        String textOrImage = "text";
        // textOrImage is image on Jelly Bean and later and text before it. That value goes to the
        // sent counter and analytics, while the bundle below carries the literal text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            textOrImage = "text";
        } else {
            textOrImage = "image";
        }
        bundle.putString("day", day);
        bundle.putString("notifName", notifName);
        bundle.putString("alarmNo", String.valueOf(type));
        bundle.putString("textOrImage", "text");
        notificationIntent.putExtras(bundle);
        // The request code is the timestamp narrowed to int, so sends at different timestamps get
        // distinct PendingIntents. When codes are equal, FLAG_UPDATE_CURRENT replaces the extras
        // of the existing one.
        int id = (int) Util.getCurrentTimestamp();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // With the fixed id 10007, a new notification replaces one that is still showing instead
        // of adding a second.
        notificationManager.notify(10007, getNotif(pendingIntent, game, msg, fullMsg, large, small, action));
        // Stamped after notify, so a throw while building or posting the notification leaves the
        // previous times in place and the recent-send checks do not count this attempt. The sender
        // and the lives-full alarm also stamp their own throttles.
        long timeSent = Util.getCurrentTimestamp();
        try {
            flags.setLastDailyNotif(timeSent);
            // Only the sender notification stamps lastSenderNotif, which the daily throttle's
            // exception reads. Only type 3 stamps lastLifeNotif, which variant 2 of the lives-full
            // alarm reads.
            if (notifName.equals("sender"))
                flags.setLastSenderNotif(timeSent);
            if (type == 3)
                flags.setLastLifeNotif(timeSent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try, so any stamps that succeeded are written in the same save as the
        // grants and screen flags the caller set.
        flags.save("alarm");
        Track.trackCounter("local", "sent", day, notifName, String.valueOf(type), textOrImage, "", "1", "");
        Analytics.notifSentEventFor(day, String.valueOf(type), notifName, textOrImage);
    }

    /**
     * Shared builder for every posted notification. Tapping it fires the same PendingIntent as the
     * action view, auto-cancel removes it on tap, and only-alert-once keeps an update to a showing
     * notification silent, which matters since every post reuses one id.
     */
    private Notification commonNotif(PendingIntent pendingIntent, String game, String ticker, Bitmap large) {
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context).setContentTitle(game).setContentText(ticker);
        notifBuilder.setContentIntent(pendingIntent);
        notifBuilder.setLargeIcon(large);
        // The status-bar icon is always the app's notification icon. The passed bitmaps go only to
        // the large icon and the custom layouts.
        notifBuilder.setSmallIcon(R.mipmap.icon_notif);
        notifBuilder.setOnlyAlertOnce(true);
        notifBuilder.setWhen(System.currentTimeMillis());
        notifBuilder.setAutoCancel(true);
        return notifBuilder.build();
    }

    /**
     * The annotation covers bigContentView, which the platform provides from Jelly Bean on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification imageNotif(PendingIntent pendingIntent, String game, String shortMsg, String fullMsg, Bitmap large, RemoteViews bv, RemoteViews sv) {
        // The notification body is the full message. The small layout shows collapsed and the
        // large one expanded.
        Notification notif = commonNotif(pendingIntent, game, fullMsg, large);
        notif.contentView = sv;
        notif.bigContentView = bv;
        return notif;
    }

    /**
     * Builds the two custom layouts. The expanded one gets the full message and large bitmap, and
     * the collapsed one gets the short message and small bitmap. Each shows the action text, and a
     * click on the action view fires the same PendingIntent as the whole notification.
     */
    private Notification getNotif(PendingIntent pendingIntent, String game, String shortMsg, String fullMsg, Bitmap large, Bitmap small, String action) {
        RemoteViews bv = new RemoteViews(context.getPackageName(), R.layout.notif_large);
        bv.setTextViewText(R.id.notif_msg, fullMsg);
        bv.setTextViewText(R.id.notif_action, action);
        bv.setOnClickPendingIntent(R.id.notif_action, pendingIntent);
        bv.setImageViewBitmap(R.id.notif_icon, large);
        // A null small bitmap falls back to large. This happens for lapsed slots 7, 13 and 15,
        // which set no small bitmap.
        Bitmap smallIcon = small;
        if (smallIcon == null) {
            smallIcon = large;
        }
        RemoteViews sv = new RemoteViews(context.getPackageName(), R.layout.notif_small);
        sv.setTextViewText(R.id.notif_msg, shortMsg);
        sv.setTextViewText(R.id.notif_action, action);
        sv.setOnClickPendingIntent(R.id.notif_action, pendingIntent);
        sv.setImageViewBitmap(R.id.notif_icon, smallIcon);
        return imageNotif(pendingIntent, game, shortMsg, fullMsg, large, bv, sv);
    }
}
