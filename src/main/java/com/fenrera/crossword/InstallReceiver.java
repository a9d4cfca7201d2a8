/*
 * Handles the install broadcast by first preparing local storage, Util and Analytics for a process
 * that may have no activity. It forwards the same intent to three other referrer receivers, then
 * parses the referrer extra into utm campaign fields and reports the install. A user who already
 * has a refId is reported as a reactivation. Two CountDownTimers defer further work: one may save
 * a referral code taken from utm_content into Flags, and the other syncs pending tracking after 30
 * seconds.
 */
package com.fenrera.crossword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.a_2;
import com.tapjoy.InstallReferrerReceiver;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class InstallReceiver extends BroadcastReceiver {

    /**
     * Set during onReceive and read later by the timer callbacks; stays null if User.get() threw.
     */
    private User user;

    public InstallReceiver () {
        user = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast may come to a process with no activity: local storage and what reads it
        // are set up here, as AlarmReceiver does.
        Cocos2dxLocalStorage.setContext(context);
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Util.setContext(context);
        Analytics.init(context);

        // Each receiver runs in its own try, so a failure is logged and the remaining receivers
        // still run.
        try {
            AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
            adjustReferrerReceiver.onReceive(context, intent);
        }
        catch ( Exception e ) {
            Log.i("DTC", "Failed to send install tracking to Adjust");
            Crashlytics.logException(e);
        }

        try {
            a_2 referrerReceiver = new a_2();
            referrerReceiver.onReceive(context, intent);
        } catch ( Exception e ){
            Log.i("DTC", "Failed to send install tracking to Google");
            Crashlytics.logException(e);
        }

        try {
            InstallReferrerReceiver tapjoyReceiver = new InstallReferrerReceiver();
            tapjoyReceiver.onReceive(context, intent);
        } catch ( Exception e ){
            Log.i("DTC", "Failed to send install tracking to Tapjoy");
            Crashlytics.logException(e);
        }

        // Stays install unless a User loads with a non-empty refId.
        String installType = "install";

        try {
            User.setContext(context);
            Track.setContext(context);
            Flags.setContext(context);
            // If User.get() throws, user stays null and installType stays install; the failure is
            // only printed.
            user = User.get();

            Track.get();
            //a user that already has a ref id is a reactivation
            if (!user.getRefId().equals(""))
                installType = "react";
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        Bundle extras = intent.getExtras();
        //Store values in a hashmap for easy access

        String campaignSource = "unknown";
        String campaignMedium = "";
        String campaignTerm = "";
        String campaignContent = "";
        String campaignName = "";
        // Without extras, the report goes out with source unknown and all other fields empty.
        if(extras != null) {
            String referrerString = extras.getString("referrer");
            // Only encoded = and & are decoded, which is enough to split the pairs; other percent
            // escapes stay as they are. For example, utm_source%3Dads%26utm_term%3Dref gives the
            // pairs utm_source=ads and utm_term=ref.
            referrerString = referrerString.replace("%3D", "=");
            referrerString = referrerString.replace("%26", "&");

            String[] pairs = referrerString.split("&");

            HashMap<String, String> referrerMap = new HashMap<String, String>();
            for (int i = 0; i < pairs.length; i++) {
                String[] nameValue = pairs[i].split("=");
                try {
                    // A pair with no = has no second element, so this throws; the exception is
                    // caught and that pair is skipped.
                    referrerMap.put(nameValue[0], nameValue[1]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            campaignSource = referrerMap.get("utm_source");
            campaignMedium = referrerMap.get("utm_medium");
            campaignTerm = referrerMap.get("utm_term");
            campaignContent = referrerMap.get("utm_content");
            campaignName = referrerMap.get("utm_campaign");

            // Keys absent from the referrer come back null and get the same defaults as the
            // no-extras case.
            campaignSource = (campaignSource == null) ? "unknown" : campaignSource;
            campaignMedium = (campaignMedium == null) ? "" : campaignMedium;
            campaignTerm = (campaignTerm == null) ? "" : campaignTerm;
            campaignContent = (campaignContent == null) ? "" : campaignContent;
            campaignName = (campaignName == null) ? "" : campaignName;


            // A utm_term of "ref" marks utm_content as a referral code. It is tried after 10 s, or
            // after 30 s when the user was not loaded or has no refId yet.
            if(campaignTerm != null && campaignTerm.equals("ref")){
                final String utmContentValue = campaignContent;
                if(campaignContent!=null && !campaignContent.equals("")){ //The refer code in utm_content
                    int delayMillis = 10000;
                    if(user == null || user.getRefId().equals(""))
                        delayMillis = 30000;


                    // onTick is empty because only the single finish after the delay matters.
                    new CountDownTimer(delayMillis, delayMillis) {
                        public void onTick(long millisUntilFinished) {}
                        public void onFinish() {
                            //Try a referrer code
                            tryRefCode(user == null ? "" : user.getRefId(),utmContentValue);
                        }
                    }.start();
                }
            }
        }

        Analytics.install(installType, campaignSource, campaignMedium, campaignTerm, campaignContent, campaignName);
        Log.i("DTC", "Install info:" + installType + ";" + campaignSource + ";" + campaignMedium + ";" + campaignTerm  + ";" + campaignContent + ";" + campaignName);

        //atempting to send pending tracking after 30 sec
        new CountDownTimer(30000, 30000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                try {
                    // User is fetched again so that the log shows the refId as it stands after the
                    // 30 second wait.
                    user = User.get();
                    Track.setContext(context);
                    Track.get().syncPendingTracking(false, true);
                    Log.i("DTC","Install - Attempting pending tracking sync:" + user.getRefId());
                }
                catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }.start();
    }


    /**
     * Without a refId, the code is only tracked as missing. Otherwise it is tracked as validating
     * and saved through setTryReferrer under the ref key, and any Flags failure is ignored.
     */
    private void tryRefCode(String refId, String refCode)
    {
        if(refId.equals("")){
            Track.trackCounter("install","code","missing", "refid",refCode,"","",
                    "0","");
        }
        else {
            Track.trackCounter("install","code","validating", "server",refCode,"auto","",
                    "0","");

            try {
                Flags flags = Flags.get();
                flags.setTryReferrer(refCode);
                flags.save("ref");
            } catch (Exception e) {
            }

            Log.i("DTC","Trying refcode:"+refCode);
        }
    }

}
