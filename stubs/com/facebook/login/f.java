package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login manager (sign-in service, not rebuilt): starts a login
 * activity and keeps the pending request for f$1. No anonymous classes: f$1 is taken.
 */
public class f {
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";

    private static f instance;

    /** The request awaiting its result; f$1 takes it. */
    LoginClient.Request pending;

    public static class a_2 {
        private final Activity activity;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        public void a(Intent intent, int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    /** True for publish and manage permissions. */
    public static boolean a(String permission) {
        return permission.startsWith("publish") || permission.startsWith("manage")
                || permission.equals("ads_management") || permission.equals("create_event")
                || permission.equals("rsvp_event");
    }

    /** Logs out: clears the current token. */
    public static void b() {
        AccessToken.setCurrentAccessToken(null);
    }

    public LoginClient.Request a(Collection<String> permissions) {
        return new LoginClient.Request(permissions);
    }

    public void a(a_2 starter, LoginClient.Request request) {
        pending = request;
        Log.i("Facebook", "login started for " + request.permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(request.permissions));
        starter.a(intent, com.facebook.internal.f.b_2.Login.a());
    }
}
