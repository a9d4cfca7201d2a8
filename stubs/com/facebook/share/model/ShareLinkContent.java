package com.facebook.share.model;

/** Stand-in for the Facebook SDK's link share content. */
public class ShareLinkContent extends ShareContent {
    public ShareLinkContent(a_2 builder, byte unused) {
        super(builder);
    }

    /** Builder; a() and b() stand for setters called with no values. */
    public static class a_2 extends ShareContent.a_2 {
        public a_2 a() {
            return this;
        }

        public a_2 b() {
            return this;
        }

        public a_2 c() {
            return this;
        }
    }
}
