package jp.co.fenrovex.bsd.ad.sdk.core.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 印刷データ用の RAW ポート (9100) への接続.<br>
 * open は接続できれば 0、接続先が応答しない・拒否した場合は -1 (再試行できる)、その他の失敗は -2 を返す。
 */
public class Port9100Socket {

    /** RAW 印刷ポート. */
    private static final int PORT = 9100;
    /** 接続のタイムアウト (ミリ秒). */
    private static final int TIMEOUT = 10000;

    private Socket socket;
    private OutputStream output;

    public int open(String host) {
        close();
        if (host == null || host.isEmpty()) {
            return -2;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, PORT), TIMEOUT);
            socket = s;
            output = s.getOutputStream();
            return 0;
        } catch (ConnectException | SocketTimeoutException e) {
            closeQuietly(s);
            return -1;
        } catch (IOException | IllegalArgumentException e) {
            closeQuietly(s);
            return -2;
        }
    }

    /** 書き込んだバイト数、失敗時は -1. */
    public int write(byte[] data, int offset, int count) {
        if (output == null) {
            return -1;
        }
        try {
            output.write(data, offset, count);
            output.flush();
            return count;
        } catch (IOException e) {
            return -1;
        }
    }

    public void close() {
        if (socket != null) {
            closeQuietly(socket);
        }
        socket = null;
        output = null;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            e.toString();
        }
    }
}
