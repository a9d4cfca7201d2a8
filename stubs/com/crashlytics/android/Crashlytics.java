/** Stand-in for the Crashlytics kit (crash service, not rebuilt): logs keys and exceptions. */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final Map<String, String> keys = new HashMap<>();
    private static Crashlytics instance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public Crashlytics() {
    }

    public static synchronized Crashlytics getInstance() {
        if (instance == null) instance = new Crashlytics();
        return instance;
    }

    public static void setString(String key, String value) {
        // The key only reaches this map and the log, where Crashlytics would attach it to crash
        // reports.
        keys.put(key, value);
        Log.i("Crashlytics", "setString " + key + "=" + value);
    }

    public static void logException(Throwable throwable) {
        Log.i("Crashlytics", "logException " + throwable, throwable);
    }
}
