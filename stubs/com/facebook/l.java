package com.facebook;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Facebook SDK's initializer (sign-in service, not rebuilt): only logs the start. */
public final class l {
    public static void a(Context context) {
        Log.i("Facebook", "SDK started for " + context);
    }
}
