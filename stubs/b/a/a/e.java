/** Stand-in for the WebSocket library's WebSocketException under its obfuscated name (the library is not served under this name). */
package b.a.a;

public class e extends Exception {
    public e(String message) {
        super(message);
    }
}
