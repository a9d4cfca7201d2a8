/*
 * Fans game events out to several analytics back ends: Crashlytics keys and log lines, Answers
 * events and the mFirebaseAnalytics object, plus Chartboost, Tapjoy and Adjust for purchases and
 * installs. init must run first. It fills the static answers, crashlytics and mFirebaseAnalytics
 * fields and ignores any exception, and most methods use those fields without a null check. Only
 * the Activity overload of init stores activity, which installEvent and incentLevelComplete need
 * to reach SharedPreferences. Those two methods keep per-refId flags in the CrossPrefs preferences
 * so each Adjust event fires at most once per refId.
 */
package com.fenrera.crossword;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.google.android.gms.internal.da;
import com.google.firebase.a.a_2;
import com.tapjoy.Tapjoy;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
    private static a_2 mFirebaseAnalytics = null;
    private static Answers answers = null;
    private static Crashlytics crashlytics = null;
    private static Activity activity = null;

    /**
     * The answers == null guard keeps the first instances on repeated calls. A failure inside the
     * try is ignored and leaves answers null, so the next init call tries again. activity is
     * reassigned on every call, so the latest Activity wins.
     */
    public static void init(Activity activity) {
        if(answers == null){
            try {
                mFirebaseAnalytics = da.a(activity).g;
                answers = Answers.getInstance();
                crashlytics = Crashlytics.getInstance();
            }catch (Exception e){
            }
        }
        Analytics.activity = activity;
    }

    /**
     * Same setup as the Activity overload but leaves activity untouched, so installEvent and
     * incentLevelComplete still depend on the Activity overload having run.
     */
    public static void init(Context aContext) {
        if(answers == null){
            try {
                mFirebaseAnalytics = da.a(aContext).g;
                answers = Answers.getInstance();
                crashlytics = Crashlytics.getInstance();
            }catch (Exception e){
            }
        }
    }

    public static void setAppOpen() {
        mFirebaseAnalytics.a("app_open", new Bundle());
    }

    /**
     * The id is handed to mFirebaseAnalytics through a nested field chain and also stored as the
     * Crashlytics key rid, the same name signUp uses for its refid attribute.
     */
    public static void setUserId(String id) {
        mFirebaseAnalytics.a.f.a("app", "_id", id);
        Crashlytics.setString("rid", id);
    }
    /**
     * Each value is converted to a string because the Crashlytics keys here are set as strings; a
     * later call overwrites the earlier values.
     */
    public static void setDeviceInfo(String cpuArch, int deviceWidth, int deviceHeight, String deviceModel, String deviceId, String country, boolean isOnline){
        Crashlytics.setString("cpu_arch", cpuArch);
        Crashlytics.setString("device_width", String.valueOf(deviceWidth));
        Crashlytics.setString("device_height", String.valueOf(deviceHeight));
        Crashlytics.setString("device_model", deviceModel);
        Crashlytics.setString("device_id",deviceId);
        Crashlytics.setString("country",country);
        Crashlytics.setString("online", String.valueOf(isOnline));


        try {
            JSONObject args = new JSONObject();
            args.put("cpu_arch", cpuArch);
            args.put("device_width", deviceWidth);
            args.put("device_height", deviceHeight);
            args.put("device_model", deviceModel);
            args.put("country", country);
            args.put("online", isOnline);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Records one screen four ways: a Crashlytics log line through sendReport, the screen key (the
     * last screen wins), an Answers content view, and a view_item bundle with item_name.
     */
    public static void screenView(String screen) {
        sendReport(screen);

        Crashlytics.setString("screen", screen);
        answers.logContentView(new ContentViewEvent()
                .putContentName(screen));

        Bundle bundle = new Bundle();
        bundle.putString("item_name", screen);
        mFirebaseAnalytics.a("view_item", bundle);
    }

    /**
     * Nothing is reported when isSuccess is false. On success each back end gets the price in its
     * own form: BigDecimal for Answers, a string for Chartboost, the float for Tapjoy and Adjust,
     * and a double in the bundle. For example, 0.99f gives "0.99" as a string but becomes
     * 0.9900000095367432 once widened to double. An unknown currencyCode makes
     * Currency.getInstance throw before any back end is told.
     */
    public static void purchase(boolean isSuccess, float price, String currencyCode,
            String productName, String iappType, String iappId,
            String orderId, String locationInGame, String cbTrack) {

        if(isSuccess){
            answers.logPurchase(new PurchaseEvent()
                    .putItemPrice(BigDecimal.valueOf(price))
                    .putCurrency(Currency.getInstance(currencyCode))
                    .putItemName(productName)
                    .putItemType(iappType)
                    .putItemId(iappId)
                    .putSuccess(isSuccess));


            CBAnalytics.trackInAppGooglePlayPurchaseEvent(productName, iappType, String.valueOf(price), currencyCode, iappId, locationInGame, cbTrack);
            Tapjoy.trackPurchase(iappId, currencyCode, price, null);

            AdjustEvent adjustEvent = new AdjustEvent("pdbqqr");
            adjustEvent.setRevenue(price, currencyCode);
            Adjust.trackEvent(adjustEvent);

            // FIREBASE
            Bundle bundle = new Bundle();
            bundle.putDouble("value", price);
            bundle.putString("currency", currencyCode);
            bundle.putString("transaction_id", orderId);

            mFirebaseAnalytics.a("ecommerce_purchase", bundle);

        }
    }

    /**
     * One checkout start produces two Answers events plus begin_checkout; only the start-checkout
     * event and the bundle carry the price, and the item count is fixed at 1.
     */
    public static void purchaseBegin(float price, String currencyCode,
            String productName, String iappType, String iappId) {
        answers.logAddToCart(new AddToCartEvent()
            .putCustomAttribute("name", productName)
            .putCustomAttribute("type", iappType)
            .putCustomAttribute("itemId", iappId)
            .putCurrency(Currency.getInstance(currencyCode)));
        answers.logStartCheckout(new StartCheckoutEvent()
            .putCustomAttribute("name", productName)
            .putCustomAttribute("type", iappType)
            .putCustomAttribute("itemId", iappId)
            .putTotalPrice(BigDecimal.valueOf(price))
            .putCurrency(Currency.getInstance(currencyCode))
            .putItemCount(1));

        Bundle bundle = new Bundle();
        bundle.putDouble("value", price);
        bundle.putString("currency", currencyCode);

        mFirebaseAnalytics.a("begin_checkout", bundle);
    }

    /**
     * The amount goes into the bundle as a long through putLong and to Answers as a number
     * attribute under val.
     */
    public static void spendVirtualCurrency(String item, String currencyName, int currencyAmount){

        Bundle bundle = new Bundle();
        bundle.putString("item_name", item);
        bundle.putString("virtual_currency_name", currencyName);
        bundle.putLong("value", currencyAmount);

        mFirebaseAnalytics.a("spend_virtual_currency", bundle);

        answers.logCustom(new CustomEvent("spend")
                .putCustomAttribute("item", item)
                .putCustomAttribute("currency", currencyName)
                .putCustomAttribute("val", currencyAmount));

    }
    public static void share(String method, String contentName, String contentType, String contentId){
        answers.logShare(new ShareEvent()
                .putMethod(method)
                .putContentName(contentName)
                .putContentType(contentType)
                .putContentId(contentId));
    }

    public static void rating(int rating, String contentName){
        answers.logRating(new RatingEvent()
                .putRating(rating)
                .putContentName(contentName));
    }
    public static void signUp(String method, String refid, boolean success){
        answers.logSignUp(new SignUpEvent()
                .putMethod(method)
                .putCustomAttribute("rid", refid)
            .putSuccess(success));
    }

    /**
     * The method is sent only to Answers; the bundle carries just screen and success.
     */
    public static void login(String method, String screen, boolean success){
        answers.logLogin(new LoginEvent()
                .putMethod(method)
                .putCustomAttribute("screen", screen)
            .putSuccess(success));

        Bundle bundle = new Bundle();
        bundle.putString("screen", screen);
        bundle.putBoolean("success", success);

        mFirebaseAnalytics.a("login", bundle);
    }

    public static void invite(String method, String screen, int count){
        answers.logInvite(new InviteEvent()
                .putMethod(method)
                .putCustomAttribute("screen", screen)
                .putCustomAttribute("count", count));
    }
    /**
     * The level_start key keeps only the latest name, so a crash report shows the last level
     * started.
     */
    public static void levelStart(String levelName){
        answers.logLevelStart(new LevelStartEvent()
                .putLevelName(levelName));

        Crashlytics.setString("level_start", levelName);

        Bundle bundle = new Bundle();
        bundle.putString("level", levelName);

        mFirebaseAnalytics.a("level_start", bundle);

    }

    /**
     * Mirrors levelStart; the level_end key holds the last level ended, and score and success go
     * to both Answers and the bundle.
     */
    public static void levelEnd(String levelName, int score, boolean success){

        answers.logLevelEnd(new LevelEndEvent()
                .putLevelName(levelName)
                .putScore(score)
            .putSuccess(success));

        Crashlytics.setString("level_end", levelName);

        Bundle bundle = new Bundle();
        bundle.putString("level", levelName);
        bundle.putInt("score", score);
        bundle.putBoolean("success", success);


        mFirebaseAnalytics.a("level_end", bundle);

    }

    /**
     * Answers attribute names do not follow the parameter names: attribute k holds name, p holds
     * k, c holds p, o holds c, f holds o, g holds f, s holds g, and co holds s. pg appears only in
     * the log line. The log line joins all ten values with semicolons; for example, pg "home",
     * name "tap", empty strings for the rest and s 0 give home;tap;;;;;;;0;.
     */
    public static void customEvent(String pg, String name, String k, String p, String c, String o, String f, String g, int s, String oppId ){

        answers.logCustom(new CustomEvent("Track")
                .putCustomAttribute("k", name)
                .putCustomAttribute("p", k)
                .putCustomAttribute("c", p)
                .putCustomAttribute("o", c)
                .putCustomAttribute("f", o)
                .putCustomAttribute("g", f)
                .putCustomAttribute("s", g)
                .putCustomAttribute("co", s)
                .putCustomAttribute("oppId", oppId)
        );
        sendReport(pg +";"+ name +";"+ k +";"+ p +";"+ c +";"+ o +";"+ f +";"+ g +";"+ s +";"+ oppId);
    }


    /**
     * Writes the report with tag DTC through crashlytics.core.log, and crashlytics is only set by
     * init.
     */
    public static void sendReport(String report) {
        crashlytics.core.log(1, "DTC", report);
    }

    public static void sendBreadcrumb(final String breadcrumb) {
    }


    /**
     * Nothing happens when source is null. The other null fields become empty strings so every
     * back end gets strings. Track.trackCounter always runs, while Answers and mFirebaseAnalytics
     * are used only when both are set, and any exception there is printed instead of thrown. So
     * this method can run before init without failing.
     */
    public static void install(String eventName, String source, String medium, String term, String content, String campaign){

        if(source != null) {

            if(medium == null){
                medium = "";
            }

            if(term == null){
                term = "";
            }

            if(content == null){
                content = "";
            }

            if(campaign == null){
                campaign = "";
            }

            Track.trackCounter(eventName,
                    source,
                    medium,
                    term,
                    content,
                    campaign,
                    "",
                    "0",
                    "");

            try {

                if (answers != null && mFirebaseAnalytics != null) {
                    answers.logCustom(new CustomEvent(eventName)
                            .putCustomAttribute("source", source)
                            .putCustomAttribute("medium", medium)
                            .putCustomAttribute("term", term)
                            .putCustomAttribute("content", content)
                            .putCustomAttribute("campaign", campaign));

                    Bundle bundle = new Bundle();
                    bundle.putString("source", source);
                    bundle.putString("medium", medium);
                    bundle.putString("term", term);
                    bundle.putString("content", content);
                    bundle.putString("campaign", campaign);

                    mFirebaseAnalytics.a(eventName, bundle);
                }else{
                    Log.i("DTC","Null objects while tracking installs");
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Answers gets hasRefId as a string, while the bundle stores a real boolean.
     */
    public static void userSyncStart(boolean hasRefId) {
        answers.logCustom(new CustomEvent("SyncStartUser")
                .putCustomAttribute("hasRefId", String.valueOf(hasRefId)));

        Bundle bundle = new Bundle();
        bundle.putBoolean("hasRefId", hasRefId);

        mFirebaseAnalytics.a("SyncStartUser", bundle);
    }

    /**
     * Same split as userSyncStart: Answers receives both flags as strings, and the bundle keeps
     * them as booleans alongside the action type.
     */
    public static void userSyncEnd(boolean hasRefId, String type, boolean success) {
        answers.logCustom(new CustomEvent("SyncEndUser")
                .putCustomAttribute("hasRefId", String.valueOf(hasRefId))
                .putCustomAttribute("action", type)
                .putCustomAttribute("success", String.valueOf(success)));

        Bundle bundle = new Bundle();
        bundle.putBoolean("hasRefId", hasRefId);
        bundle.putString("action", type);
        bundle.putBoolean("success", success);

        mFirebaseAnalytics.a("SyncEndUser", bundle);
    }


    /**
     * Reads Util.isOnline and Util.isPingWorking once, so both back ends report the same pair;
     * runCount is reported under the key level.
     */
    public static void refIdMissing(int runCount){
        boolean online = Util.isOnline();
        boolean ping = Util.isPingWorking();
        answers.logCustom(new CustomEvent("RefIdMissing")
                .putCustomAttribute("level", runCount)
                .putCustomAttribute("online", String.valueOf(online))
                .putCustomAttribute("ping", String.valueOf(ping)));

        Bundle bundle = new Bundle();
        bundle.putInt("level", runCount);
        bundle.putBoolean("online", online);
        bundle.putBoolean("ping", ping);

        mFirebaseAnalytics.a("RefIdMissing", bundle);
    }

    public static void allocateUserToExperiments(String experiments) {
    }

    private static void allocateUserToExperiment(int expId, String expVar) {
    }


    /**
     * An empty refId is skipped, and a null one throws on equals. The flag install_<refId> in
     * CrossPrefs (for example install_abc for refId "abc") makes the Adjust event fire once per
     * refId. It is set only after trackEvent, and apply writes it in the background. activity must
     * have been stored by init(Activity) or getSharedPreferences throws.
     */
    public static void installEvent(String refId) {
        if(!refId.equals("")) {

            SharedPreferences prefs = activity.getSharedPreferences("CrossPrefs", Context.MODE_PRIVATE);
            String key = "install_" + refId;

            if(prefs != null && !prefs.getBoolean(key, false)){
                AdjustEvent event = new AdjustEvent("c01sz8");
                event.addPartnerParameter("refid",refId);
                event.addPartnerParameter("gid","8");
                event.addPartnerParameter("cli","1");
                event.addPartnerParameter("b",""+ Util.getVersionCode());
                Adjust.trackEvent(event);
                Log.i("DTC","firing custom install event with refid::"+refId);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(key, true);
                editor.apply();
            }
        }
    }
    /**
     * Same once-per-refId pattern as installEvent under the key incent_<refId>, but with no empty
     * check, so an empty refId uses the key incent_ and still fires once.
     */
    public static void incentLevelComplete(String refId) {

        SharedPreferences prefs = activity.getSharedPreferences("CrossPrefs", Context.MODE_PRIVATE);
        String key = "incent_" + refId;

        if(prefs != null && !prefs.getBoolean(key, false)){
            AdjustEvent event = new AdjustEvent("qrcjl6");
            event.addPartnerParameter("refid",refId);
            event.addPartnerParameter("gid","8");
            event.addPartnerParameter("cli","1");
            event.addPartnerParameter("b",""+ Util.getVersionCode());
            Adjust.trackEvent(event);
            Log.i("DTC","firing incent install event with refid::"+refId);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, true);
            editor.apply();
        }
    }

    /**
     * The type argument is reported to Answers under the attribute name version.
     */
    public static void crashEvent(String err, String reason, String type) {
        Track.trackCounter("crash",
                err,
                reason,
                type,
                "",
                "",
                "",
                "1",
                "");
        answers.logCustom(new CustomEvent("crash")
                .putCustomAttribute("name", err)
                .putCustomAttribute("reason", reason)
                .putCustomAttribute("version", type));
    }
    public static void alarmErrorEvent(String type) {
        answers.logCustom(new CustomEvent("alarm_error").putCustomAttribute("type", type));
    }
    public static void alarmEvent(String type) {
        answers.logCustom(new CustomEvent("alarm").putCustomAttribute("type", type));
    }
    /**
     * The event name is built by appending id, so id 3 gives alarm_3 and each id appears as a
     * separate Answers event; the two notif methods below follow the same rule.
     */
    public static void alarmEventFor(String id, String type) {
        answers.logCustom(new CustomEvent("alarm_"+id).putCustomAttribute("type", type));
    }

    public static void notifSentEventFor(String id, String type, String name, String textOrImage) {
        answers.logCustom(new CustomEvent("alarm_sent_"+id).putCustomAttribute("type", type)
                .putCustomAttribute("name", name)
                .putCustomAttribute("graphic", textOrImage));
    }

    public static void notifNotSentEventFor(String id, String type, String reason) {
        answers.logCustom(new CustomEvent("alarm_not_sent_"+id).putCustomAttribute("type", type)
                .putCustomAttribute("reason", reason));
    }

}
