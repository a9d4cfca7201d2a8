/** Stand-in for Firebase Analytics' user property store: keeps and logs user properties. */
package com.google.android.gms.internal;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UserProperties {
    private final Map<String, String> values = new HashMap<>();

    public void a(String origin, String name, String value) {
        values.put(name, value);
        Log.i("Firebase", "setUserProperty " + origin + " " + name + " " + value);
    }
}
