/** Stand-in for Volley's HttpHeaderParser under its obfuscated name (the library is not served under this name). */
package com.a.b.a;

import com.a.b.CacheEntry;
import com.a.b.i;

public class d {
    public static CacheEntry a(i response) {
        return new CacheEntry(response.c.get("ETag"), response.c);
    }
}
