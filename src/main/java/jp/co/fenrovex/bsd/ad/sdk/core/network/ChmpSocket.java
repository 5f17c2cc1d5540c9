package jp.co.fenrovex.bsd.ad.sdk.core.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.net.Throttle;
import scanner.network.ScanConnection;

/**
 * CHMP (HTTP上のコマンド通信) の接続.<br>
 * write はコマンドをポートへ POST し、その応答を次の read で返す。
 * 応答が残っていない read はポートを GET で問い合わせる。
 */
public class ChmpSocket implements ScanConnection {

    /** ポートのパス (%d はポート種別). */
    private static final String PORT_PATH = "/chmp/port%d";
    /** 接続・受信のタイムアウト (ミリ秒). */
    private static final int TIMEOUT = 10000;

    /** ポート種別. */
    private final int portType;
    /** 接続先ホスト. */
    private String host;
    /** 未読の応答. */
    private byte[] pending;
    /** 応答なしの制限時間. */
    private Throttle noContentLimit;
    /** 応答なしの制限時間を過ぎたか. */
    private boolean timeoutForNoContent;

    public ChmpSocket(int portType) {
        this.portType = portType;
    }

    public void setTimeoutForNoContent(Throttle limit) {
        this.noContentLimit = limit;
        this.timeoutForNoContent = false;
    }

    public boolean isTimeoutForNoContent() {
        return timeoutForNoContent;
    }

    @Override
    public int open(String host) {
        if (host == null || host.isEmpty()) {
            return -1;
        }
        this.host = host;
        this.pending = null;
        return 0;
    }

    @Override
    public void close() {
        host = null;
        pending = null;
    }

    @Override
    public int write(byte[] data, int offset, int count) {
        if (host == null) {
            return -1;
        }
        HttpURLConnection conn = null;
        try {
            conn = connect("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(count);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data, offset, count);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            byte[] body = readBody(conn);
            pending = body.length > 0 ? body : null;
            return count;
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public byte[] read() {
        byte[] body = pending;
        pending = null;
        if (body == null && host != null) {
            HttpURLConnection conn = null;
            try {
                conn = connect("GET");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    body = readBody(conn);
                }
            } catch (IOException e) {
                body = null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        if (body == null || body.length == 0) {
            if (noContentLimit != null && noContentLimit.isExpired()) {
                timeoutForNoContent = true;
            }
            return null;
        }
        return body;
    }

    private HttpURLConnection connect(String method) throws IOException {
        URL url = new URL("http://" + host + String.format(java.util.Locale.ENGLISH, PORT_PATH, portType));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static byte[] readBody(HttpURLConnection conn) throws IOException {
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            return buf.toByteArray();
        }
    }
}
