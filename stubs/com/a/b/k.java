/** Stand-in for Volley's Request under its obfuscated name (the library is not served under this name). */
package com.a.b;

import java.util.Map;

public abstract class k<T> {
    private final String url;
    private final m.a_2 errorListener;
    private boolean shouldCache = true;

    /** Only GET is run by the stand-in queue {@link l}; {@code method} is accepted and not used. */
    public k(int method, String url, m.a_2 errorListener) {
        this.url = url;
        this.errorListener = errorListener;
    }

    public final void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public String getUrl() {
        return url;
    }

    protected Map<String, String> getParams() {
        return null;
    }

    m.a_2 getErrorListener() {
        return errorListener;
    }

    protected abstract void deliverResponse(T response);

    protected abstract m<T> parseNetworkResponse(i response);
}
