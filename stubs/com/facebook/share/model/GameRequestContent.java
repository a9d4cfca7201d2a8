package com.facebook.share.model;

import java.util.List;

/** Stand-in for the Facebook SDK's game request content: message, recipients, title. */
public class GameRequestContent {
    public final String a;
    public final List<String> b;
    public final String d;

    public GameRequestContent(b_2 builder, byte unused) {
        this.a = builder.a;
        this.b = builder.b;
        this.d = builder.d;
    }

    public static class b_2 {
        public String a;
        public List<String> b;
        public String d;
    }
}
