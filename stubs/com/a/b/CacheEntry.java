/** Stand-in for Volley's Cache.Entry (no cache is kept; the entry only carries the response headers). */
package com.a.b;

import java.util.Map;

public class CacheEntry {
    public final String etag;
    public final Map<String, String> headers;

    public CacheEntry(String etag, Map<String, String> headers) {
        this.etag = etag;
        this.headers = headers;
    }
}
