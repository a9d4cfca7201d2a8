/** Stand-in for the Crashlytics core: logs the lines it is given. */
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    public void log(int priority, String tag, String msg) {
        Log.i("Crashlytics", "log " + priority + " " + tag + " " + msg);
    }
}
