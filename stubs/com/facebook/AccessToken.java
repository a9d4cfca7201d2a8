package com.facebook;

import android.util.Log;

import java.util.Date;
import java.util.Set;
import java.util.UUID;

/** Stand-in for the Facebook SDK's access token (sign-in service, not rebuilt): the current one is static. */
public class AccessToken {
    private static AccessToken current;

    public final String d;
    public final String h;
    public final Set<String> permissions;
    public final Date expires;

    public interface a_2 {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(i exception);
    }

    /** Issues a fresh token string for userId, valid for 60 days. */
    public AccessToken(String userId, Set<String> permissions) {
        this.d = UUID.randomUUID().toString();
        this.h = userId;
        this.permissions = permissions;
        this.expires = new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000);
    }

    public static AccessToken a() {
        return current;
    }

    /** Makes token current; null signs out. */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
        Log.i("Facebook", "current access token: " + (token == null ? "none" : "user " + token.h));
    }

    public boolean b() {
        return !new Date().before(expires);
    }

    /** Refreshes the current token: a fresh one for the same user and permissions becomes current. */
    public static void a(a_2 callback) {
        if (current == null) {
            Log.w("Facebook", "token refresh failed: signed out");
            callback.OnTokenRefreshFailed(new i("No current access token to refresh"));
            return;
        }
        AccessToken fresh = new AccessToken(current.h, current.permissions);
        setCurrentAccessToken(fresh);
        callback.OnTokenRefreshed(fresh);
    }
}
