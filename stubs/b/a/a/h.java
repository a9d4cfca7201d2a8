/** Stand-in for the WebSocket library's options under its obfuscated name (the library is not served under this name); no options are read. */
package b.a.a;

public class h {
    public h() {
    }
}
