package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/** Stand-in for the Facebook SDK's login result: the new token and the granted permissions. */
public class g {
    public final AccessToken a;
    public final Set<String> b;

    public g(AccessToken token, Set<String> grantedPermissions) {
        this.a = token;
        this.b = grantedPermissions;
    }
}
