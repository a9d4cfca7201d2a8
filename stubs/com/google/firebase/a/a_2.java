/** Stand-in for the Firebase Analytics client (analytics service, not rebuilt): logs events. */
package com.google.firebase.a;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.internal.da;

import java.util.Map;
import java.util.TreeMap;

public class a_2 {
    public final da a;

    public a_2(da holder) {
        this.a = holder;
    }

    /**
     * Only logs, whereas Firebase would check the event and send it.
     */
    public void a(String event, Bundle params) {
        Map<String, Object> sorted = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) sorted.put(key, params.get(key));
        }
        Log.i("Firebase", "logEvent " + event + " " + sorted);
    }
}
