package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's share content base: the content URL. */
public abstract class ShareContent {
    public final Uri a;

    protected ShareContent(a_2 builder) {
        this.a = builder.a;
    }

    public static class a_2 {
        public Uri a;
    }
}
