package app.webdav;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTPサーバ基底クラス.
 * One thread accepts on the port; each connection gets its own thread, which reads requests,
 * hands each to serve and writes the reply.
 */
public abstract class HttpServerBase {

    /** 待受ポート番号. */
    public final int port;

    /** サーバソケット. */
    public ServerSocket serverSocket;

    /** 待受スレッド. */
    public Thread serverThread;

    /** 接続中のソケット（this で同期）. */
    public final List<Socket> connections = new ArrayList<>();

    /** 受信通知先. */
    public WebDavServer listener;

    public HttpServerBase(final int port) {
        this.port = port;
    }

    /**
     * リクエスト処理.
     *
     * @param session リクエスト
     * @return 応答
     */
    public abstract HttpResponse serve(HttpRequest session);

    /**
     * サーバ開始.
     *
     * @throws IOException ポートを開けない場合
     */
    public void start() throws IOException {
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        serverSocket = socket;
        socket.bind(new InetSocketAddress(port));
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    final Socket client;
                    try {
                        client = socket.accept();
                    } catch (IOException e) {
                        break;
                    }
                    synchronized (HttpServerBase.this) {
                        connections.add(client);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handle(client);
                        }
                    }).start();
                }
            }
        });
        serverThread.setDaemon(true);
        serverThread.start();
    }

    /**
     * サーバ停止（待受ソケットと全接続を閉じる）.
     */
    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // 停止時の例外は無視する
        }
        synchronized (this) {
            for (Socket socket : connections) {
                close(socket);
            }
            connections.clear();
        }
        if (serverThread != null && serverThread != Thread.currentThread()) {
            try {
                serverThread.join(1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 1接続分の要求を順に処理する.
     *
     * @param socket 接続
     */
    public void handle(final Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String remoteAddr = socket.getInetAddress().getHostAddress();
            while (true) {
                HttpRequest request = HttpRequest.read(this, in, remoteAddr);
                if (request == null) {
                    break;
                }
                HttpResponse response = serve(request);
                // A body left unread cannot be skipped safely, so the connection ends after it.
                boolean keepAlive = request.isBodyDone()
                        && !"close".equalsIgnoreCase(request.headers.get("connection"));
                response.send(out, request.method, keepAlive);
                if (!keepAlive) {
                    break;
                }
            }
        } catch (IOException e) {
            // 切断された
        } finally {
            close(socket);
            synchronized (this) {
                connections.remove(socket);
            }
        }
    }

    private static void close(final Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // 無視する
        }
    }
}
