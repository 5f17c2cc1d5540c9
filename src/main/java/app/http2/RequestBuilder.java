package app.http2;

import java.nio.charset.StandardCharsets;

/** Builds the lines of an HTTP/1.x request head, each ending in CRLF. */
public final class RequestBuilder {
    public String httpVersion = "HTTP/1.1";

    public byte[] requestLine(String method, String path, String query) {
        String target = (query == null || query.isEmpty()) ? path : path + "?" + query;
        return (method + " " + target + " " + this.httpVersion + "\r\n").getBytes(StandardCharsets.UTF_8);
    }

    public byte[] connectLine(int port, String host) {
        return ("CONNECT " + host + ":" + port + " " + this.httpVersion + "\r\n").getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] hostHeader(String host) {
        return header("Host", host);
    }

    public static byte[] header(String name, String value) {
        return (name + ": " + value + "\r\n").getBytes(StandardCharsets.UTF_8);
    }
}
