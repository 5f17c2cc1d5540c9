package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own web services, which can't be had here: a plain local HTTP server on
 * 127.0.0.1 at the port of the system property services.port (the setting that
 * app.printer.notify.ServerUrls.serviceBase reads). It answers from the files of the folder named by
 * the system property services.data and keeps what the app sends in the folder of services.store:
 * GET PATH sends the data file PATH (the privacy policy's version XML and the documents it names,
 * the app info, the questionnaires);
 * GET /rd.cgi?FNC=F&amp;DEV=D sends the data file rd.cgi/F/D (the news banner, the getting-started
 * contents);
 * POST /pesp/GetProhVerListExSc opens a log session and answers its ID after RETURN_CODE 0, then
 * the data file pesp/GetProhVerListExSc (the log version list); POST /pesp/PutLogFileSc stores the
 * body of an open session (cookie JSESSIONID) as pesp/ID; POST /pesp/CancelSc ends the session;
 * POST /api/v1/{pdr}/clients/ stores a monitoring client under a new id and answers that id (201);
 * PUT /api/v1/{pdr}/clients/{id} stores it again when the id is known (200).
 * Any other request, or one the data folder has no file for, gets 404.
 */
public final class ServicesServer {

    private static final Pattern CLIENTS = Pattern.compile("/(api/v1/[^/]+/clients)/([^/]*)");

    private ServicesServer() {
    }

    public static HttpServer start() throws IOException {
        int port = Integer.parseInt(System.getProperty("services.port"));
        Path data = Paths.get(System.getProperty("services.data")).toAbsolutePath().normalize();
        Path store = Paths.get(System.getProperty("services.store"));
        Set<String> sessions = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Matcher clients = CLIENTS.matcher(path);
            String session = cookie(exchange, "JSESSIONID");
            if ("GET".equals(method) && "/rd.cgi".equals(path)) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                sendFile(exchange, data, "rd.cgi/" + query.get("FNC") + "/" + query.get("DEV"));
            } else if ("GET".equals(method)) {
                sendFile(exchange, data, path.substring(1));
            } else if ("POST".equals(method) && "/pesp/GetProhVerListExSc".equals(path)) {
                Path list = data.resolve("pesp/GetProhVerListExSc");
                if (!Files.isRegularFile(list)) {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                String id = UUID.randomUUID().toString();
                sessions.add(id);
                send(exchange, 200, ("RETURN_CODE;0;ID;" + id + ";" + Files.readString(list))
                        .getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && "/pesp/PutLogFileSc".equals(path)) {
                boolean open = session != null && sessions.contains(session);
                if (open) {
                    write(store.resolve("pesp/" + session), body);
                }
                send(exchange, 200, ("RETURN_CODE;" + (open ? 0 : 1)).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && "/pesp/CancelSc".equals(path)) {
                boolean open = session != null && sessions.remove(session);
                send(exchange, 200, ("RETURN_CODE;" + (open ? 0 : 1)).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && clients.matches() && clients.group(2).isEmpty()) {
                String id = UUID.randomUUID().toString();
                write(store.resolve(clients.group(1) + "/" + id), body);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, 201, ("{\"clientId\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
            } else if ("PUT".equals(method) && clients.matches()
                    && Files.isRegularFile(store.resolve(clients.group(1) + "/" + clients.group(2)))) {
                write(store.resolve(clients.group(1) + "/" + clients.group(2)), body);
                send(exchange, 200, new byte[0]);
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.putIfAbsent(pair.substring(0, equals),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String cookie(HttpExchange exchange, String name) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            if (cookie.trim().startsWith(name + "=")) {
                return cookie.trim().substring(name.length() + 1);
            }
        }
        return null;
    }

    private static void write(Path file, byte[] body) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, body);
    }

    private static void sendFile(HttpExchange exchange, Path data, String name) throws IOException {
        Path file = data.resolve(name).normalize();
        if (file.startsWith(data) && Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
