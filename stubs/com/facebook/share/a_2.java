package com.facebook.share;

/** Stand-in for the Facebook SDK's sharer: only its result type. */
public interface a_2 {
    /** A share result: the post id. */
    class a_3 {
        public final String a;

        public a_3(String postId) {
            this.a = postId;
        }
    }
}
