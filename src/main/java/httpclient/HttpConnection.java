/*
 * Sends HTTP/1.1 requests over raw sockets, either directly, through an HTTP proxy, or through an
 * HTTPS CONNECT tunnel, and parses each response by hand. execute drives a call: it sends once
 * through sendRequest, retries once with an Authorization header after a 401, then follows
 * redirects. sendRequest opens or reuses the cached socket and tunnelSocket, writes the request
 * line, headers and body through RequestWriter and writeBody, then hands the socket's stream to
 * parseResponse. Callers set the public fields (method, headers, body, credentials, timeouts)
 * before execute. selectProxy must run before any connect because it fills connectHost and
 * connectPort.
 */
package httpclient;

import android.os.Build;

import app.net.http.ChunkedInputStream;
import app.net.http.LimitedInputStream;
import app.net.http.RequestWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class HttpConnection {
    /**
     * When null or empty, sendRequest sets this to POST if requestBody is present, else GET;
     * redirects in execute may rewrite it to GET.
     */
    public String method;
    public String username;
    public String password;
    /**
     * Filled from a 407 challenge; it is written on plain HTTP requests, while HTTPS sends proxy
     * credentials only inside the CONNECT request.
     */
    public String proxyAuthorization;
    /**
     * Manual proxy; a null or empty host or a port of zero or less switches useSystemProxy on, and
     * the default ProxySelector decides instead.
     */
    public String proxyHost;
    public int proxyPort;
    /**
     * Proxy address taken from the system ProxySelector; selectProxy writes it and the connect
     * calls read it in system proxy mode.
     */
    public String connectHost;
    public int connectPort;
    public String proxyUsername;
    public String proxyPassword;
    /**
     * Consumed by writeBody, so every resend first refills it from bodyCopy.
     */
    public ByteArrayInputStream requestBody;
    /**
     * Saved body bytes; when set, a 401 in execute or a plain-HTTP proxy 407 in sendRequest
     * replays the body from here.
     */
    public ByteArrayOutputStream bodyCopy;
    /**
     * Written verbatim after Host on every request; writeBody reads Content-Length from here.
     */
    public HashMap<String, String> requestHeaders;
    public int connectTimeout;
    public int readTimeout;
    /**
     * Redirects followed so far; execute stops at 5, and nothing here sets it back to zero.
     */
    public int redirectCount;
    public RequestWriter requestWriter;
    /**
     * Cached connection; sendRequest reuses it when non-null, so execute and close clear it to
     * force a new connection.
     */
    public Socket socket;
    /**
     * Plain TCP socket to the proxy under an HTTPS tunnel; when non-null and socket is null,
     * sendRequest skips the CONNECT exchange and wraps it in TLS again.
     */
    public Socket tunnelSocket;

    /** Parse a response from an input stream. */
    public static HttpResponse parseResponse (final InputStream in) throws IOException {
        // The header block is read one byte at a time so that no body byte is taken from in; the
        // body stream built at the end starts exactly where the headers end.
        if (in == null) throw new IOException("No Data Received.");

        int nch;
        // ch is a four-byte ring over the last bytes read and l_pos is its oldest slot; each new
        // byte overwrites the oldest slot, and reading stops when the ring, read from l_pos,
        // equals CR LF CR LF or the stream ends.
        final int[] ch = new int[4];
        final byte[] l = new byte[]{'\r', '\n', '\r', '\n'};
        int line_ln = 0, lp = 0, l_pos = 0, l_count;
        final ByteArrayOutputStream os = new ByteArrayOutputStream();

        while (true) {
            if (lp < ch.length) {
                ch[lp] = in.read();
                if (ch[lp] == -1) break;
                os.write(ch[lp]);
                lp++;
            } else {
                // l_count becomes 1 only when all four bytes match, so after "...OK\r\n\r\n" the
                // loop stops with the blank line in os and the body untouched.
                l_count = 0;
                for (int i = 0; i < l.length; i++) {
                    if (l[i] == ch[(l_pos + i) % ch.length]) {
                        if (i == (l.length - 1)) l_count++;
                    } else break;
                }

                if (l_count == 1) break;

                else {
                    ch[l_pos] = in.read();
                    if (ch[l_pos] != -1) {
                        os.write(ch[l_pos]);
                        l_pos = (l_pos + 1) % ch.length;
                    } else break;
                }
            }
        }

        final byte[] bytearray = os.toByteArray();

        // inp_strr receives the bytes left after unfolding; line_offset[k] is where line k starts
        // in it, so at most 133 line ends fit before "Too many header lines" is thrown.
        final byte[] inp_strr = new byte[bytearray.length];
        final int[] line_offset = new int[134];
        line_offset[0] = 0;

        // Unfolding flags the CR LF before a leading tab or space with -1 so the copy loop drops
        // it, and turns the tab into a space; "X: a\r\n b\r\n" becomes "X: a b\r\n".
        for (int i = 0; i < bytearray.length; i++) {
            // Handle folding of headers:
            // Replace CRLF + Tab/Space by single white space.
            if (i >= 2
                    && bytearray[i] == '\t'
                    && bytearray[i - 2] == '\r'
                    && bytearray[i - 1] == '\n') {
                bytearray[i] = ' ';
                bytearray[i - 2] = (byte) -1;   // Flag byte for delete operation.
                bytearray[i - 1] = (byte) -1;   // Flag byte for delete operation.
            }

            // Handle folding of headers:
            // Replace CRLF + Tab/Space by single white space.
            else if (i >= 2
                    && bytearray[i] == ' '
                    && bytearray[i - 2] == '\r'
                    && bytearray[i - 1] == '\n') {
                bytearray[i - 2] = (byte) -1;   // Flag byte for delete operation.
                bytearray[i - 1] = (byte) -1;   // Flag byte for delete operation.
            }
        }
        line_ln = 0;
        int len = 1;
        for (int i = 0; i < bytearray.length; i++) {
            if (bytearray[i] != (byte) -1) {
                inp_strr[line_ln] = bytearray[i];
                line_ln++;

                // Each kept LF records the start of the next line, so slots past the last line
                // stay 0, which the header loop uses as its end mark.
                if (bytearray[i] == '\n') {
                    if (len >= line_offset.length)
                        throw new IOException("Too many header lines.");
                    line_offset[len] = line_ln;
                    len++;
                }
            }
        }

        HttpResponse resp = new HttpResponse();
        String line, name, content;
        resp.statusCode = 0;
        resp.headers = null;
        resp.headers = new HashMap<String, String>(134);
        l_count = 0;
        // The first line spans offset 0 with length line_offset[1]; the token before its first
        // space is cut off and the next token is the code, so "HTTP/1.1 404 Not Found\r\n" gives
        // "404 Not Found", then "404".
        line = new String(inp_strr, line_offset[l_count], line_offset[l_count + 1]);
        line = line.substring(line.substring(0, line.indexOf(' ')).length()).trim();

        if (line.contains(" ")) {
            line = line.substring(0, line.indexOf(' '));
            resp.statusCode = Integer.parseInt(line);
        } else resp.statusCode = Integer.parseInt(line);  // Empty reason description
        final String status = line;

        int content_length = 0;
        name = "";
        for (int i = 2; i < line_offset.length - 1; i++) {
            if (line_offset[i] == 0) break;
            line = new String(inp_strr, line_offset[i - 1], line_offset[i] - line_offset[i - 1]);
            if (!line.trim().isEmpty()) {
                name = line.substring(0, line.indexOf(":")).trim();
                content = line.substring(name.length() + 1).trim();
                if (name.equalsIgnoreCase("Content-Encoding")) {}
                else if (name.equalsIgnoreCase("Content-Type"))
                    resp.contentType = content;
                else if (name.equalsIgnoreCase("Content-Length"))
                    content_length = Integer.parseInt(content);
                content = name.toUpperCase(java.util.Locale.ROOT);
                resp.headers.put(content, line.substring(name.length() + 1).trim());
            }
        }

        // 401 and 407 bodies are read fully into memory, which leaves the socket stream at the end
        // of the response so the retried request can be written on the same cached connection;
        // other bodies read lazily from in.
        final String transfer_encoding = resp.getHeader("Transfer-Encoding");
        if ((transfer_encoding != null)
                && (transfer_encoding.equalsIgnoreCase("chunked"))) {
            if ((status.contentEquals(Integer.toString(401)))
                    || (status.contentEquals(Integer.toString(407)))) {
                final ByteArrayOutputStream chout = new ByteArrayOutputStream();
                // Chunks are drained until read returns zero or less.
                final ChunkedInputStream chin = new ChunkedInputStream(in);
                final byte[] buff = new byte[16384];
                do {
                    nch = chin.read(buff, 0, buff.length);
                    if (nch > 0) chout.write(buff, 0, nch);
                } while (nch > 0);
                resp.body = new ByteArrayInputStream(chout.toByteArray());
            } else resp.body = new ChunkedInputStream(in);
        } else if ((status.contentEquals(Integer.toString(401)))
                || (status.contentEquals(Integer.toString(407)))) {
            final ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // Reads at most content_length bytes and stops early if the stream ends; with no
            // Content-Length the buffered body is empty.
            if (content_length > 0) {
                final byte[] buff = new byte[16384];
                int ch_len = 0;
                do {
                    nch = in.read(buff, 0, Math.min(buff.length, content_length - ch_len));
                    ch_len = ch_len + nch;
                    if (nch <= 0) break;
                    bout.write(buff, 0, nch);
                } while (ch_len < content_length);
            }
            resp.body = new ByteArrayInputStream(bout.toByteArray());
        } else {
            // For a 204 or 304 without Content-Length, content_length stays 0, so the limit is 0
            // and nothing is read from the socket.
            final LimitedInputStream stream = new LimitedInputStream();
            stream.position = 0;
            // Without Content-Length the body runs until the server closes, but 204 and 304 have none.
            stream.limit = resp.getHeader("Content-Length") != null || status.equals("204") || status.equals("304") ? content_length : Integer.MAX_VALUE;
            stream.stream = in;
            resp.body = stream;
        }
        return resp;
    }

    public HttpResponse execute(final URL url) throws IOException {
        if (url == null) throw new IOException("No URL provided");
        final Proxy proxy;
        // The first attempt carries no Authorization header.
        HttpResponse response = sendRequest(url, null);
        // A null proxy comes only from system proxy mode with no usable proxy, so a 407 on a
        // direct connection cannot be answered and execute throws.
        proxy = selectProxy(url);

        // A 401 is retried once with credentials from Authenticator; without a saved body only
        // bodiless GET and DELETE are retried, and an empty authorization leaves the 401 as the
        // result.
        if ((response.statusCode == 401) && (bodyCopy != null)) {
            Authenticator authenticator = new Authenticator(username, password);
            final String authorization = authenticator.createAuthorization(response);
            if (!authorization.isEmpty()) {
                requestBody =
                        new ByteArrayInputStream(bodyCopy.toByteArray());
                response = sendRequest(url, authorization); // second request
            }
        } else if ((response.statusCode == 401)
                && (requestBody == null)
                && (this.method.equals("GET") || this.method.equals("DELETE"))) {
            Authenticator authenticator = new Authenticator(username, password);
            final String authorization = authenticator.createAuthorization(response);
            if (!authorization.isEmpty()) {

                response = sendRequest(url, authorization); // second request
            }
        } else if (response.statusCode == 407 && proxy == null) throw new IOException();
        // Follows 300, 301, 302, 303 and 307 while a Location header exists; the loop also stops
        // at five redirects, on a 307 for methods other than GET or HEAD, on a protocol change, or
        // when the target URI equals the request URI.
        while ((response != null) && ((response.statusCode == 300)
                || (response.statusCode == 301)
                || (response.statusCode == 302)
                || (response.statusCode == 303)
                || (response.statusCode == 307))) {
            if (redirectCount >= 5) break;

            if ((response.statusCode == 307)
                    && (this.method != "GET")
                    && (this.method != "HEAD"))
                break;

            final String location = response.getHeader("Location");
            if (location == null) break;

            final URL redirect_url = new URL(url, location);
            if (!url.getProtocol().equals(redirect_url.getProtocol())) break;

            try {
                if (redirect_url.toURI().equals(url.toURI())) break;
            } catch (URISyntaxException e) {
                break;
            }

            // Closing and clearing both cached sockets makes sendRequest open a new connection to
            // the redirect target.
            if ((url.getHost() != redirect_url.getHost())
                    || (url.getPort() != redirect_url.getPort())) {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                if (tunnelSocket != null) {
                    tunnelSocket.close();
                    tunnelSocket = null;
                }
            }

            // Change method into GET and delete the body for the redirected request
            if ((this.method != "GET") && (this.method != "HEAD")) {
                this.method = "GET";
                // With requestBody null, writeBody sends nothing on the redirected request.
                requestBody = null;
                requestHeaders.remove("Content-Length");
                requestHeaders.remove("Content-Type");
                requestHeaders.remove("Content-Encoding");
                requestHeaders.remove("Transfer-Encoding");
            }
            response = sendRequest(redirect_url, null);
            // A 401 after a redirect is retried once with credentials and no body.
            if (response.statusCode == 401) {
                Authenticator authenticator = new Authenticator(username, password);
                final String authorization = authenticator.createAuthorization(response);
                if (!authorization.isEmpty()) {
                    response = sendRequest(redirect_url, authorization);
                }
            }
            redirectCount++;
        }
        return response;
    }

    public HttpResponse sendRequest(
            final URL url, final String authorization) throws IOException {
        // Works on local copies of the cached sockets and stores them back only where a connection
        // is kept: tunnelSocket after CONNECT, socket after a response.
        Socket tunnel_sock = tunnelSocket, sock = socket;
        final RequestWriter req = requestWriter;
        final boolean secure;
        byte[] bytes = null;
        HttpResponse response = null;
        if ("https".equals(url.getProtocol())) secure = true;
        else if ("http".equals(url.getProtocol())) secure = false;
        else throw new IOException("Unsupported URL Protocol");

        final String host = url.getHost();
        // selectProxy also refreshes connectHost and connectPort, which the connects below read in
        // system proxy mode, so it must run before any socket is opened.
        final Proxy proxy = selectProxy(url);
        if ((method == null) || (method.isEmpty())) {
            if (requestBody != null) method = "POST";
            else method = "GET";
        }

        final ByteArrayOutputStream outs = new ByteArrayOutputStream();
        final ByteArrayOutputStream outp1 = new ByteArrayOutputStream();

        // Percent-encode non-ASCII bytes and spaces of the URL
        final byte[] url_data = url.toString().getBytes("UTF-8");
        final byte[] space_char = "%20".getBytes("UTF-8");
        for (int x = 0; x < url_data.length; x++) {
            if (url_data[x] < 0) outp1.write(url_data[x]);

            else {
                if (outp1.size() > 0) {
                    final byte[] tmp = java
                            .net
                            .URLEncoder
                            .encode(outp1.toString(), "UTF-8").getBytes("UTF-8");
                    outs.write(tmp, 0, tmp.length);
                    outp1.reset();
                }
                if (url_data[x] == ' ') outs.write(
                            space_char,
                            0,
                            space_char.length);

                else outs.write(url_data[x]);
            }
        }
        if (outp1.size() > 0) {
            final byte[] tmp = java
                    .net
                    .URLEncoder
                    .encode(outp1.toString(), "UTF-8").getBytes("UTF-8");
            outs.write(tmp, 0, tmp.length);
            outp1.reset();
        }
        final URL url_l = new URL(outs.toString("UTF-8"));

        // Request line: absolute URL for plain HTTP through a proxy, else path and query
        if (!secure && proxy != null) {
            bytes = requestWriter.requestLine(
                    method, url_l.toExternalForm(), null);
        } else {
            bytes = url_l.getPath().isEmpty()
                    ? requestWriter.requestLine(method, "/", url_l.getQuery())
                    : requestWriter.requestLine(
                            method, url_l.getPath(), url_l.getQuery());
        }
        HashMap<String, String> headers = requestHeaders;

        // Create socket and send HTTP CONNECT when Proxy is used for HTTPS.
        if (sock == null) {
            if (secure) {
                final SSLSocketFactory factory =
                        (SSLSocketFactory) SSLSocketFactory.getDefault();

                // HTTPS + HTTP CONNECT
                if (proxy != null) {
                    // A tunnel kept from an earlier call skips the CONNECT exchange.
                    if (tunnel_sock == null) {
                        tunnel_sock = new Socket();
                        tunnel_sock.connect(
                                new InetSocketAddress((useSystemProxy()
                                        ? connectHost : proxyHost),
                                                (useSystemProxy()
                                        ? connectPort : proxyPort)),
                                                connectTimeout);
                        tunnel_sock.setSoTimeout(readTimeout);
                        final OutputStream os = tunnel_sock.getOutputStream();
                        // CONNECT targets the URL's port, or 443 when none is given; the bare CRLF
                        // ends the CONNECT headers.
                        int port = url.getPort() > 0 ? url.getPort() : 443;
                        os.write(req.connectRequest(port, host));
                        os.write(RequestWriter.hostHeader(host));
                        os.write("\r\n".getBytes());
                        os.flush();

                        response = parseResponse(tunnel_sock.getInputStream());
                        response.url = url;
                        response.requestMethod = "CONNECT";
                        response.secure = true;

                        // Proxy authentication for HTTP CONNECT
                        if (response.statusCode == 407) {
                            final String auth_string =
                                    new Authenticator(
                                            proxyUsername, proxyPassword).createAuthorization(response);
                            proxyAuthorization = auth_string;
                            os.flush();
                            os.close();
                            tunnel_sock.close();

                            // same socket is no longer usable.
                            tunnel_sock = new Socket();
                            tunnel_sock.connect(
                                    new InetSocketAddress((useSystemProxy()
                                            ? connectHost : proxyHost),
                                                    (useSystemProxy()
                                            ? connectPort : proxyPort)),
                                                    connectTimeout);
                            tunnel_sock.setSoTimeout(readTimeout);
                            final OutputStream os1 = tunnel_sock.getOutputStream();
                            os1.write(req.connectRequest(
                                    (url.getPort() > 0 ? url.getPort() : 443),
                                            host));
                            os1.write(RequestWriter.hostHeader(host));
                            os1.write(RequestWriter.header(
                                "Proxy-Authorization", proxyAuthorization));
                            os1.write("\r\n".getBytes());
                            os1.flush();
                            response = parseResponse(tunnel_sock.getInputStream());
                        }
                        // Any non-200 CONNECT answer, a second 407 included, is returned without
                        // TLS, and the tunnel socket is stored in tunnelSocket.
                        if (response.statusCode != 200) {
                            tunnelSocket = tunnel_sock;
                            return response;
                        }
                    }
                    // The TLS socket is layered on the tunnel with autoClose true, so closing it
                    // also closes the tunnel.
                    sock = factory.createSocket(
                            tunnel_sock,
                            host,
                            (url.getPort() > 0 ? url.getPort() : 443),
                            true);
                    tunnelSocket = tunnel_sock;
                }
                // HTTPS without Proxy
                else {
                    final InetSocketAddress addr = new InetSocketAddress(
                            host, (url.getPort() > 0 ? url.getPort() : 443));
                    sock = factory.createSocket();
                    sock.connect(addr, connectTimeout);
                }

                // Set the SNI host name
                if (sock != null) {
                    final SSLSocket ssl_sock = (SSLSocket) sock;
                    final String hostname = url.getHost();
                    if (Build.VERSION.SDK_INT >= 30) {
                        final SSLParameters ssl_params = ssl_sock.getSSLParameters();
                        final List<SNIServerName> serverNames = new ArrayList<>(1);
                        serverNames.add(new SNIHostName(hostname));
                        ssl_params.setServerNames(serverNames);
                        ssl_sock.setSSLParameters(ssl_params);
                    } else {
                        try {
                            final java.lang.reflect.Method setHostname =
                                    ssl_sock.getClass().getMethod("setHostname", String.class);
                            setHostname.invoke(ssl_sock, hostname);
                        } catch (Exception e) {}
                    }
                }
                // Remove SSLv3 protocol from enabled protocols
                final SSLSocket ssl_sock = (SSLSocket) sock;
                String protocols[] = ssl_sock.getEnabledProtocols();
                List<String> pvals = new ArrayList<String>(Arrays.asList(protocols));

                if (pvals != null && pvals.contains("SSLv3")) {
                    pvals.remove("SSLv3");
                    protocols = pvals.toArray(new String[0]);
                }
                ssl_sock.setEnabledProtocols(protocols);
                ssl_sock.startHandshake();
                if (!HttpsURLConnection.getDefaultHostnameVerifier()
                        .verify(host, ssl_sock.getSession())) {
                    ssl_sock.close();
                    throw new SSLPeerUnverifiedException("Host name not verified: " + host);
                }
            } else if (proxy != null) {
                // HTTP request using proxy.
                sock = new Socket();
                sock.connect(
                        new InetSocketAddress(
                                (useSystemProxy() ? connectHost : proxyHost),
                                        (useSystemProxy() ? connectPort : proxyPort)),
                                        connectTimeout);
                sock.setSoTimeout(readTimeout);
                final OutputStream os = sock.getOutputStream();
                os.write(bytes);
                os.write(req.hostHeader(host));
                for (String key : headers.keySet()) {
                    os.write(RequestWriter.header(key, headers.get(key)));
                }
                os.write("\r\n".getBytes());

                // On a 407 with a saved body, proxyAuthorization is set and requestBody refilled,
                // then control falls through to the common send below on this same socket, now
                // with Proxy-Authorization; any other answer is cached and returned.
                writeBody(os);
                response = parseResponse(sock.getInputStream());
                response.url = url;
                response.requestMethod = method;
                response.secure = false;
                if ((response.statusCode == 407) && (bodyCopy != null)) {
                    Authenticator authenticator =
                            new Authenticator(
                                    proxyUsername, proxyPassword);
                            final String auth_string =
                                    authenticator.createAuthorization(response);
                            proxyAuthorization = auth_string;
                            requestBody =
                                    new ByteArrayInputStream(bodyCopy.toByteArray());
                } else {
                    /* Save/cache connection. */
                    socket = sock;
                    return response;
                }
            } else {
                // HTTP without Proxy
                sock = new Socket();
                final InetSocketAddress addr = new InetSocketAddress(
                        host, (url.getPort() > 0 ? url.getPort() : 80));
                sock.connect(addr, connectTimeout);
            }
        }
        // Common send path: request line, Host, stored headers, Proxy-Authorization for plain HTTP
        // only, Authorization when given, blank line, body.
        sock.setSoTimeout(readTimeout);
        final OutputStream os = sock.getOutputStream();
        os.write(bytes);
        os.write(req.hostHeader(host));

        for (String key : headers.keySet()) {
            os.write(RequestWriter.header(key, headers.get(key)));
        }
        if (!secure && (proxyAuthorization != null) && (!proxyAuthorization.isEmpty()))
            os.write(RequestWriter.header("Proxy-Authorization", proxyAuthorization));

        if ((authorization != null) && (!authorization.isEmpty()))
            os.write(RequestWriter.header("Authorization", authorization));

        os.write("\r\n".getBytes());

        writeBody(os);
        os.flush();
        response = parseResponse(sock.getInputStream());
        response.url = url;
        response.requestMethod = method;
        response.secure = secure;
        // The socket is cached, so the next sendRequest writes on it; the previous response body
        // has to be fully read before then.
        socket = sock;
        requestWriter = req;
        return response;
    }

    public void writeBody(final OutputStream os) throws IOException {
        // Copies requestBody to os in 128 KiB blocks until read returns -1, pausing 1 ms after
        // each read; an interrupt during the pause becomes an IOException, and the stream is left
        // exhausted.
        if (requestBody != null) {
            // Long.parseLong throws NumberFormatException when Content-Length is missing or not a
            // number, so that header must be set whenever requestBody is.
            final long length =
                    Long.parseLong(requestHeaders.get("Content-Length"));
            byte[] buffer = new byte[131072];
            int block_size = 0;
            InputStream in = requestBody;
            do {
                block_size = in.read(buffer);
                if (block_size > 0) os.write(buffer, 0, block_size);
                try {
                    Thread.sleep(1);
                } catch (final InterruptedException e) {
                    throw new IOException("detect InterruptedException");
                }
            } while (block_size >= 0);
        }
    }

    public void setHeader(final String name, final String value) {
        // Replaces a header regardless of case: the first key equal ignoring case is removed, then
        // the new spelling is stored, so "content-type" followed by setHeader("Content-Type", v)
        // leaves one key, "Content-Type".
        final HashMap<String, String> map = requestHeaders;
        final Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            final String key = it.next();
            if (key.equalsIgnoreCase(name)) {
                map.remove(key);
                // Breaking right after remove keeps the iterator from advancing over a map that
                // has just changed.
                break;
            }
        }
        map.put(name, value);
    }

    public void close() {
        // Only socket is closed; errors on close are ignored and the field is cleared in every
        // branch, so the next sendRequest connects anew.
        final Socket sock = socket;
        if (sock == null) return;
        else if (sock.isClosed()) {
            socket = null;
            return;
        } else {
            try {
                socket.close();
            } catch (IOException e) {
            } finally {
                socket = null;
            }
        }
    }

    public Proxy selectProxy(final URL url) {
        // In system proxy mode with a URL, the first ProxySelector entry with an address is
        // recorded in connectHost and connectPort and returned as an HTTP proxy; an entry without
        // one, such as Proxy.NO_PROXY, clears them and returns null.
        if (useSystemProxy() && url != null) {
            try {
                final Proxy proxy =
                        ProxySelector.getDefault().select(url.toURI()).get(0);
                if (proxy != null && proxy.address() != null) {
                    final InetSocketAddress host = (InetSocketAddress) proxy.address();
                    connectHost = host.getHostString();
                    connectPort = host.getPort();
                    return new Proxy(
                            Proxy.Type.HTTP,
                            new InetSocketAddress(connectHost, connectPort));
                } else {
                    connectHost = null;
                    connectPort = 0;
                }
            } catch (URISyntaxException e) {}
            // A URI syntax error returns null without touching connectHost or connectPort.
            return null;
        }
        // Manual mode always returns an HTTP proxy for proxyHost and proxyPort.
        return new Proxy(
                Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
    }

    public boolean useSystemProxy() {
        // A set host with proxyPort 0 still counts as system proxy mode.
        return ((proxyHost == null) || (proxyHost.isEmpty()) || (proxyPort <= 0));
    }
}
