/**
 * Stand-in for the WebSocket library's connection under its obfuscated name (the library is not
 * served under this name); hands on to org.java-websocket's WebSocketClient. Callbacks are posted
 * to the main thread.
 */
package b.a.a;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

public class d {
    private static final String TAG = "WebSocket";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    /** Starts connecting to {@code wsUri} without blocking; a failed connect ends in handler.onClose. */
    public void a(String wsUri, f handler, h options) throws e {
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException ex) {
            throw new e("invalid WebSocket URI: " + wsUri);
        }
        String scheme = uri.getScheme();
        if (!"ws".equalsIgnoreCase(scheme) && !"wss".equalsIgnoreCase(scheme)) {
            throw new e("unsupported WebSocket URI scheme: " + wsUri);
        }
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Log.d(TAG, "Connected to " + wsUri);
                mainHandler.post(handler::onOpen);
            }

            @Override
            public void onMessage(String message) {
                mainHandler.post(() -> handler.onTextMessage(message));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d(TAG, "Closed (" + code + "): " + reason);
                mainHandler.post(() -> handler.onClose(code, reason));
            }

            @Override
            public void onError(Exception ex) {
                Log.w(TAG, "Error on " + wsUri, ex);
            }
        };
        client.connect();
    }

    /** Sends a text frame; dropped with a log when the socket is not open. */
    public void a(String text) {
        WebSocketClient c = client;
        if (c == null || !c.isOpen()) {
            Log.w(TAG, "Not open, message dropped");
            return;
        }
        c.send(text);
    }
}
