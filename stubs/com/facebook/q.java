package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's Graph response: holds the JSON body, or null when there is none. */
public class q {
    public final JSONObject a;

    public q(JSONObject body) {
        this.a = body;
    }

    @Override
    public String toString() {
        return "{Response: body=" + a + "}";
    }
}
