package app.webdav;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

/**
 * HTTP要求（要求行とヘッダー）. Header names are kept in lower case, and "remote-addr" holds the
 * client's address. parseBody stores an uploaded body under WebDavServer.STORAGE_DIR.
 */
public final class HttpRequest {

    public final HttpServerBase server;

    public final InputStream input;

    public String method;

    public String uri;

    public final HashMap<String, String> headers = new HashMap<>();

    /** 未読の本文バイト数（-1: chunked）. */
    public long remaining;

    public HttpRequest(final HttpServerBase server, final InputStream input) {
        this.server = server;
        this.input = input;
    }

    /**
     * 要求行とヘッダーを読む.
     *
     * @return 要求、接続が閉じられた場合は null
     */
    public static HttpRequest read(final HttpServerBase server, final InputStream in,
                                   final String remoteAddr) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line");
        }
        HttpRequest request = new HttpRequest(server, in);
        request.method = parts[0].toUpperCase(Locale.ENGLISH);
        int query = parts[1].indexOf('?');
        request.uri = URLDecoder.decode(query >= 0 ? parts[1].substring(0, query) : parts[1], "UTF-8");
        for (line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ENGLISH),
                        line.substring(colon + 1).trim());
            }
        }
        request.headers.put("remote-addr", remoteAddr);
        if ("chunked".equalsIgnoreCase(request.headers.get("transfer-encoding"))) {
            request.remaining = -1;
        } else {
            try {
                request.remaining = Long.parseLong(request.headers.get("content-length"));
            } catch (NumberFormatException e) {
                request.remaining = 0;
            }
        }
        return request;
    }

    /**
     * 本文を読み終えているか.
     *
     * @return boolean
     */
    public boolean isBodyDone() {
        return remaining == 0;
    }

    /**
     * 本文を受信ファイルとして保存する.
     * The name is the last element of the uri. The listener checks it first; the stored file is
     * reported to it on success.
     *
     * @throws IOException       受信・保存の失敗
     * @throws ResponseException 受信対象外のファイル
     */
    public void parseBody() throws IOException, ResponseException {
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        WebDavServer listener = server.listener;
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)
                || (listener != null && !listener.onReceiveStart(name))) {
            throw new ResponseException(10, "Forbidden: " + name);
        }
        File dir = new File(WebDavServer.STORAGE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("no storage: " + dir);
        }
        File file = new File(dir, name);
        String path = file.getPath();
        long total = remaining;
        long done = 0;
        int lastProgress = -1;
        byte[] buffer = new byte[8192];
        boolean stored = false;
        try (OutputStream out = new FileOutputStream(file)) {
            while (remaining != 0) {
                long count = remaining;
                if (count < 0) {
                    // chunked: the size line, then the chunk and its CRLF
                    String sizeLine = readLine(input);
                    if (sizeLine == null) {
                        throw new IOException("unexpected end of chunked body");
                    }
                    int semicolon = sizeLine.indexOf(';');
                    count = Long.parseLong((semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim(), 16);
                    if (count == 0) {
                        while (true) {
                            String trailer = readLine(input);
                            if (trailer == null || trailer.isEmpty()) {
                                break;
                            }
                        }
                        remaining = 0;
                        break;
                    }
                }
                while (count > 0) {
                    int n = input.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (n < 0) {
                        throw new IOException("unexpected end of body");
                    }
                    out.write(buffer, 0, n);
                    count -= n;
                    done += n;
                    if (remaining > 0) {
                        remaining -= n;
                    }
                }
                if (remaining < 0) {
                    readLine(input);
                }
                if (listener != null && total > 0 && (int) (done * 100 / total) != lastProgress) {
                    lastProgress = (int) (done * 100 / total);
                    listener.onProgressNotify(lastProgress, path);
                }
            }
            stored = true;
        } catch (NumberFormatException e) {
            throw new IOException("bad chunk size", e);
        } finally {
            if (!stored) {
                file.delete();
            }
        }
        if (listener != null) {
            listener.onFinishNotify(0, path);
        }
    }

    /**
     * CRLF（または LF）までの1行を読む.
     *
     * @return 行、入力終端なら null
     */
    public static String readLine(final InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = in.read();
        if (c < 0) {
            return null;
        }
        while (c >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
            c = in.read();
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
