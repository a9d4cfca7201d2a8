/** Stand-in for Volley's Response under its obfuscated name (the library is not served under this name). */
package com.a.b;

public class m<T> {
    /** Response.Listener */
    public interface b_2<T> {
        void onResponse(T response);
    }

    /** Response.ErrorListener */
    public interface a_2 {
        void onErrorResponse(s error);
    }

    /** The parsed result. */
    public final T a;
    /** The cache entry made from the response headers. */
    public final CacheEntry b;

    public m(T result, CacheEntry entry) {
        this.a = result;
        this.b = entry;
    }
}
