package com.facebook;

import android.os.Bundle;
import android.util.Log;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph request (service not rebuilt): answers from the JSON file
 * named by the system property "facebook.graph.file", an object of graph path to body.
 */
public class GraphRequest {
    private final String graphPath;
    private final Bundle params;
    private final r method;
    private final b_2 callback;

    public interface b_2 {
        void onCompleted(q response);
    }

    public GraphRequest(AccessToken token, String graphPath, Bundle params, r method, b_2 callback) {
        this.graphPath = graphPath;
        this.params = params;
        this.method = method;
        this.callback = callback;
    }

    /** Executes synchronously. */
    public void b() {
        Log.i("Facebook", method + " " + graphPath + " " + params);
        JSONObject body = null;
        String file = System.getProperty("facebook.graph.file");
        if (file != null) {
            try {
                String text = new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
                JSONObject found = new JSONObject(text).optJSONObject(graphPath);
                body = found == null ? null : new JSONObject(found.toString());
            } catch (Exception e) {
                Log.w("Facebook", "cannot read graph file " + file + ": " + e);
            }
        }
        callback.onCompleted(new q(body));
    }
}
