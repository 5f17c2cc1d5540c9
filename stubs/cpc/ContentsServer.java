package cpc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the craft-content server, which can't be had here. It serves one data file on
 * 127.0.0.1 at the port of the system property cpc.contents.port (the setting that
 * app.renneria.cpc.ContentsDownloadRepository reads); the file is the system property
 * cpc.contents.file. POST /contents/download-url answers the file's URL (type 1 for a .pdf,
 * else 2) when the request's fileId is the file's name, else 404; GET /files/NAME sends the file.
 */
public final class ContentsServer {

    private ContentsServer() {
    }

    public static HttpServer start() throws IOException {
        int port = Integer.parseInt(System.getProperty("cpc.contents.port"));
        File file = new File(System.getProperty("cpc.contents.file"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/contents/download-url", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod())
                    || !request.contains("\"fileId\":\"" + file.getName() + "\"")) {
                send(exchange, 404, new byte[0]);
                return;
            }
            int type = file.getName().toLowerCase().endsWith(".pdf") ? 1 : 2;
            String body = "{\"data\":{\"signedurl\":\"http://127.0.0.1:" + port + "/files/" + file.getName()
                    + "\",\"type\":" + type + "}}";
            send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/files/" + file.getName())) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
