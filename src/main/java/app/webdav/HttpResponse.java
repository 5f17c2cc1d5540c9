package app.webdav;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * HTTP応答.
 * The status is a number in CODES: 1 OK, 2 Created, 10 Forbidden, 14 Internal Server Error ...
 */
public final class HttpResponse {

    /** ステータス番号ごとのコード. */
    public static final int[] CODES = {101, 200, 201, 202, 204, 206, 301, 304, 400, 401, 403, 404, 405, 416, 500};

    /** ステータス番号ごとの説明. */
    public static final String[] REASONS = {"Switching Protocols", "OK", "Created", "Accepted",
            "No Content", "Partial Content", "Moved Permanently", "Not Modified", "Bad Request",
            "Unauthorized", "Forbidden", "Not Found", "Method Not Allowed",
            "Requested Range Not Satisfiable", "Internal Server Error"};

    public final int status;

    public final String mimeType;

    public final String text;

    public HttpResponse(final int status, final String mimeType, final String text) {
        this.status = status;
        this.mimeType = mimeType;
        this.text = text;
    }

    /**
     * 応答を書き出す.
     *
     * @param out       出力先
     * @param method    要求メソッド（HEAD には本文を付けない）
     * @param keepAlive 接続を維持するか
     * @throws IOException 書き込み失敗
     */
    public void send(final OutputStream out, final String method, final boolean keepAlive)
            throws IOException {
        byte[] body = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + CODES[status] + " " + REASONS[status] + "\r\n"
                + "Content-Type: " + mimeType + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: " + (keepAlive ? "keep-alive" : "close") + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method)) {
            out.write(body);
        }
        out.flush();
    }
}
