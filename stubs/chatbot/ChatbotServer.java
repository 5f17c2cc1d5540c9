package chatbot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;

/**
 * Stand-in for the chatbot service, which can't be had here: a plain local HTTP server on
 * 127.0.0.1 at the port of the system property chatbot.port (the setting that
 * app.chatbot.ChatbotServiceConfig reads). It answers the app's calls (ChatbotApiService) with the
 * JSON of the file named by the system property chatbot.data:
 * GET api/v1/{pdr}/scenarios/eligibility answers its "eligibility" (200);
 * POST api/v1/{pdr}/scenarios answers the member of its "scenarios" named by the request's
 * scenarioDefinitionId (201);
 * POST api/v1/{pdr}/scenarios/{scenario_id}/execution answers the member of its "executions" named
 * "nodeId/selectedOption" for a choice, else by the request's nodeId (200).
 * Any other request, or one the file has no answer for, gets 404.
 */
public final class ChatbotServer {

    private static final Pattern ELIGIBILITY = Pattern.compile("/api/v1/[^/]+/scenarios/eligibility");
    private static final Pattern START = Pattern.compile("/api/v1/[^/]+/scenarios");
    private static final Pattern EXECUTION = Pattern.compile("/api/v1/[^/]+/scenarios/[^/]+/execution");

    private ChatbotServer() {
    }

    public static HttpServer start() throws IOException {
        int port = Integer.parseInt(System.getProperty("chatbot.port"));
        JsonObject data = JsonParser.parseString(
                Files.readString(Paths.get(System.getProperty("chatbot.data")))).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            JsonElement answer = null;
            int code = 200;
            if ("GET".equals(method) && ELIGIBILITY.matcher(path).matches()) {
                answer = data.get("eligibility");
            } else if ("POST".equals(method) && START.matcher(path).matches()) {
                answer = member(data, "scenarios", string(request(exchange), "scenarioDefinitionId"));
                code = 201;
            } else if ("POST".equals(method) && EXECUTION.matcher(path).matches()) {
                JsonObject request = request(exchange);
                String nodeId = string(request, "nodeId");
                String option = string(request.getAsJsonObject("input"), "selectedOption");
                answer = option == null ? null : member(data, "executions", nodeId + "/" + option);
                if (answer == null) {
                    answer = member(data, "executions", nodeId);
                }
            }
            if (answer == null) {
                send(exchange, 404, new byte[0]);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, code, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static JsonObject request(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonElement member(JsonObject data, String group, String name) {
        JsonObject members = data.getAsJsonObject(group);
        return members == null || name == null ? null : members.get(name);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
