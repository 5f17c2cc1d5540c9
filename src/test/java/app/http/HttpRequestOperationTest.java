package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.status.ProxyUtil;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestOperationTest {

    @Test
    public void readStreamEndsEveryLineWithCrLfAndGivesNullForNoStream() {
        InputStream in = new ByteArrayInputStream("a\nb".getBytes(StandardCharsets.UTF_8));
        assertEquals("a\r\nb\r\n", HttpRequestOperation.readStream(in));
        assertNull(HttpRequestOperation.readStream(null));
    }

    @Test
    public void aRefusedConnectionIsReportedThroughResolveStatusAndSkipsTheResponse() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        boolean[] handled = new boolean[1];
        int[] resolved = new int[1];
        HttpRequestOperation op = new HttpRequestOperation("http://127.0.0.1:" + port + "/") {
            @Override
            public void handleResponse(InputStream is, int httpResponse) {
                handled[0] = true;
            }

            @Override
            public void prepareRequest() {
            }

            @Override
            public int resolveStatus(int statusCode) {
                resolved[0] = statusCode;
                return statusCode;
            }
        };
        op.run();
        assertEquals(34616320, resolved[0]);
        assertEquals(34616320, op.statusCode);
        assertFalse(handled[0]);
        assertNull(op.connection);
    }

    @Test
    public void aFailedPrepareIsReportedThroughResolveStatus() {
        HttpRequestOperation op = new HttpRequestOperation("http://127.0.0.1:1/") {
            @Override
            public void handleResponse(InputStream is, int httpResponse) {
            }

            @Override
            public void prepareRequest() {
                statusCode = 34615552;
            }

            @Override
            public int resolveStatus(int statusCode) {
                return statusCode == 34615552 ? 7 : statusCode;
            }
        };
        op.run();
        assertEquals(7, op.statusCode);
    }

    @Test
    public void aRequestThroughTheSetProxyReadsTheReplyBody() throws Exception {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] bytes = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Proxy-Authorization"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        proxy.start();
        ProxyUtil.proxyEnabled = true;
        ProxyUtil.overrideHost = "127.0.0.1";
        ProxyUtil.overridePort = String.valueOf(proxy.getAddress().getPort());
        ProxyUtil.proxyUser = "user";
        ProxyUtil.proxyPassword = "pass";
        String[] body = new String[1];
        try {
            new HttpRequestOperation("http://print.example/status") {
                @Override
                public void handleResponse(InputStream is, int httpResponse) {
                    body[0] = readStream(is);
                }

                @Override
                public void prepareRequest() {
                }

                @Override
                public int resolveStatus(int statusCode) {
                    return statusCode;
                }
            }.run();
        } finally {
            ProxyUtil.proxyEnabled = false;
            ProxyUtil.overrideHost = "";
            ProxyUtil.overridePort = "";
            ProxyUtil.proxyUser = "";
            ProxyUtil.proxyPassword = "";
            proxy.stop(0);
        }
        assertEquals("GET Basic dXNlcjpwYXNz\r\n", body[0]);
    }
}
