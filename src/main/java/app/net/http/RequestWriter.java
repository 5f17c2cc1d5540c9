/*
 * Builds the byte forms of HTTP request lines and headers, each ending in CRLF and encoded with
 * the platform default charset; the version text comes from httpVersion, which must be set before
 * connectRequest or requestLine.
 */
package app.net.http;

import app.eula.EulaInspectorHelper;

public final class RequestWriter {

    public String httpVersion;

    public static byte[] hostHeader(String host) {
        return ("Host: " + host + "\r\n").getBytes();
    }

    public static byte[] header(String key, String value) {
        return (key + ": " + value + "\r\n").getBytes();
    }

    public final byte[] connectRequest(int port, String hostname) {
        return ("CONNECT " + hostname + ":" + port + " " + httpVersion + "\r\n").getBytes();
    }

    public final byte[] requestLine(String method, String path, String query) {
        boolean hasQuery = query != null && !query.isEmpty();
        return (method + " " + (hasQuery ? EulaInspectorHelper.joinThree(path, "?", query) : path) + " " + httpVersion + "\r\n").getBytes();
    }
}
