/** Stand-in for Volley's NetworkResponse under its obfuscated name (the library is not served under this name). */
package com.a.b;

import java.util.Map;

public class i {
    /** HTTP status code. */
    public final int a;
    /** Response body. */
    public final byte[] b;
    /** Response headers (names compared case-insensitively). */
    public final Map<String, String> c;

    public i(int statusCode, byte[] data, Map<String, String> headers) {
        this.a = statusCode;
        this.b = data;
        this.c = headers;
    }
}
