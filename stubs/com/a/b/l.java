/**
 * Stand-in for Volley's RequestQueue under its obfuscated name (the library is not served under this
 * name). Each added request is fetched with a plain HTTP GET on a worker thread and delivered on the
 * main thread. No caching, no retries.
 */
package com.a.b;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class l {
    private static final String TAG = "Volley";

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void a(k<T> request) {
        executor.execute(() -> perform(request));
    }

    private <T> void perform(k<T> request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] body = in == null ? new byte[0] : readAll(in);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null) {
                    headers.put(h.getKey(), String.join(", ", h.getValue()));
                }
            }
            if (status < 200 || status > 299) {
                Log.w(TAG, "HTTP " + status + " for " + request.getUrl());
                fail(request, new s("HTTP " + status));
                return;
            }
            m<T> result = request.parseNetworkResponse(new i(status, body, headers));
            mainHandler.post(() -> request.deliverResponse(result.a));
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Request failed: " + request.getUrl(), e);
            fail(request, new s(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(k<?> request, s error) {
        m.a_2 listener = request.getErrorListener();
        if (listener != null) {
            mainHandler.post(() -> listener.onErrorResponse(error));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
