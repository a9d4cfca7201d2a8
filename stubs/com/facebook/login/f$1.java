package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.i;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the Facebook SDK's login result handler (sign-in service, not rebuilt): an OK
 * result signs in a local user (id from system property "facebook.user.id" if set).
 */
public class f$1 implements com.facebook.internal.f.a_2 {
    private final f loginManager;
    private final com.facebook.g<g> callback;

    public f$1(f loginManager, com.facebook.g<g> callback) {
        this.loginManager = loginManager;
        this.callback = callback;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        LoginClient.Request request = loginManager.pending;
        loginManager.pending = null;
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (request == null) {
            callback.onError(new i("No pending login request"));
        } else {
            String userId = System.getProperty("facebook.user.id", String.valueOf(
                    ThreadLocalRandom.current().nextLong(100000000000000L, 999999999999999L)));
            AccessToken token = new AccessToken(userId, request.permissions);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new g(token, token.permissions));
        }
        return true;
    }
}
