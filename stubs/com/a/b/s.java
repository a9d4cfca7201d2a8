/** Stand-in for Volley's VolleyError under its obfuscated name (the library is not served under this name). */
package com.a.b;

public class s extends Exception {
    public s(String message) {
        super(message);
    }

    public s(Throwable cause) {
        super(cause);
    }
}
