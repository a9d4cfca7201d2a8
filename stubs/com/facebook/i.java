package com.facebook;

/** Stand-in for the Facebook SDK's exception type (sign-in service, not rebuilt). */
public class i extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public i(String message) {
        super(message);
    }
}
