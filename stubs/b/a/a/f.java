/** Stand-in for the WebSocket library's connection handler interface under its obfuscated name (the library is not served under this name). */
package b.a.a;

public interface f {
    void onOpen();

    void onTextMessage(String payload);

    void onClose(int code, String reason);
}
