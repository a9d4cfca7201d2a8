/** Stand-in for Google Analytics' campaign referrer receiver: logs the referrer. */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class a_2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("GoogleAnalytics", "referrer " + intent.getStringExtra("referrer"));
    }
}
