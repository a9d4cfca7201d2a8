/** Stand-in for the Crashlytics NDK kit: does nothing beyond being a kit. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
    public CrashlyticsNdk() {
    }
}
