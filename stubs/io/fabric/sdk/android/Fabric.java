/** Stand-in for Fabric's entry point (crash service, not rebuilt): logs the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        Log.i("Crashlytics", "Fabric.with " + Arrays.toString(kits));
    }
}
