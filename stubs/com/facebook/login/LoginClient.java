package com.facebook.login;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for the Facebook SDK's login client: only its request type. */
public class LoginClient {
    public static class Request {
        public final Set<String> permissions;

        public Request(Collection<String> permissions) {
            this.permissions = new LinkedHashSet<String>(permissions);
        }
    }
}
