/** Stand-in for Firebase Analytics' process-wide holder (analytics service, not rebuilt). */
package com.google.android.gms.internal;

import android.content.Context;

import com.google.firebase.a.a_2;

public class da {
    private static da instance;

    public final a_2 g = new a_2(this);
    public final UserProperties f = new UserProperties();

    private da() {
    }

    public static synchronized da a(Context context) {
        if (instance == null) instance = new da();
        return instance;
    }
}
