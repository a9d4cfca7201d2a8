package com.facebook.internal;

import android.content.Intent;
import android.util.Log;

import com.facebook.d;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Facebook SDK's callback manager: hands activity results to callbacks by request code. */
public class f implements d {
    private final Map<Integer, a_2> callbacks = new HashMap<Integer, a_2>();

    public interface a_2 {
        boolean a(int resultCode, Intent data);
    }

    public enum b_2 {
        Login(64206), Share(64207), GameRequest(64213);

        private final int code;

        b_2(int code) {
            this.code = code;
        }

        public int a() {
            return code;
        }
    }

    public void b(int requestCode, a_2 callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        a_2 callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        Log.i("Facebook", "result " + resultCode + " for request " + requestCode);
        callback.a(resultCode, data);
        // Unlike the SDK's callback manager, this returns true for any registered code and ignores
        // the callback's own answer.
        return true;
    }
}
