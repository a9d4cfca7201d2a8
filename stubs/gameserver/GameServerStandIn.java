/**
 * Stand-in for the game and tracking server (the real server is not rebuilt): a local WebSocket
 * server answering the app's "track/sync" and "psfriends/sync" requests. Runs on a plain JVM, so it
 * logs to System.out / System.err under the tag "GameServer" (android.util.Log needs Android).
 */
package gameserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServerStandIn extends WebSocketServer {
    private static final String TAG = "GameServer: ";

    private final File friendsFile;
    private final AtomicInteger trackedCount = new AtomicInteger();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startFailure;

    /** {@code port} 0 picks any free port; {@code friendsFile} may be null. */
    public GameServerStandIn(int port, File friendsFile) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.friendsFile = friendsFile;
        setReuseAddr(true);
    }

    /** Waits until the server is listening (after {@link #start()}) and returns the bound port. */
    public int awaitPort() throws InterruptedException {
        started.await();
        if (startFailure != null) {
            throw new IllegalStateException("server did not start", startFailure);
        }
        return getPort();
    }

    /** Number of tracking entries received by track/sync so far. */
    public int getTrackedCount() {
        return trackedCount.get();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println(TAG + "client connected " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println(TAG + "client closed (" + code + ") " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println(TAG + "error: " + ex);
        if (conn == null) {
            startFailure = ex;
            started.countDown();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println(TAG + "received " + message);
        String controller = null;
        String action = null;
        boolean success = false;
        JSONObject data = new JSONObject();
        try {
            JSONObject request = new JSONObject(message);
            controller = request.optString("controller", null);
            action = request.optString("action", null);
            JSONObject in = request.optJSONObject("data");
            if ("track".equals(controller) && "sync".equals(action) && in != null) {
                String trackId = in.getString("trackId");
                int count = new JSONArray(in.getString("tracking")).length();
                trackedCount.addAndGet(count);
                data.put("trackId", trackId);
                data.put("savedCount", String.valueOf(count));
                success = true;
            } else if ("psfriends".equals(controller) && "sync".equals(action)
                    && friendsFile != null && friendsFile.isFile()) {
                data.put("psfriends",
                        new String(Files.readAllBytes(friendsFile.toPath()), StandardCharsets.UTF_8));
                success = true;
            }
        } catch (JSONException | IOException ex) {
            System.err.println(TAG + "bad request: " + ex);
            data = new JSONObject();
            success = false;
        }
        try {
            JSONObject reply = new JSONObject();
            reply.put("controller", controller);
            reply.put("action", action);
            reply.put("success", success);
            reply.put("data", data);
            conn.send(reply.toString());
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Usage: GameServerStandIn PORT [FRIENDS_JSON_FILE]; runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        File friends = args.length > 1 ? new File(args[1]) : null;
        GameServerStandIn server = new GameServerStandIn(Integer.parseInt(args[0]), friends);
        server.start();
        System.out.println(TAG + "listening on 127.0.0.1:" + server.awaitPort());
    }
}
