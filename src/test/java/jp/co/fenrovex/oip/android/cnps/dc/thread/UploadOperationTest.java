package jp.co.fenrovex.oip.android.cnps.dc.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.http2.HttpConnection;
import jp.co.fenrovex.oip.android.cnps.dc.common.DocumentConverter;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.listener.UploadInterface;

/** The upload sends the document and its ticket in the body the upload-and-convert entity builds. */
@RunWith(RobolectricTestRunner.class)
public class UploadOperationTest {

    @Test
    public void uploadSendsTheEntityBodyAndReportsTheConvertedPages() throws Exception {
        String[] body = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/mob/1.0/documents/convert", exchange -> {
            body[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            body[1] = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            reply(exchange, "{\"documentId\":\"d1\",\"convertJobId\":\"j1\"}");
        });
        server.createContext("/api/mob/1.0/convertjobs/j1", exchange ->
                reply(exchange, "{\"status\":\"end\",\"totalPages\":1,\"dataList\":[\"u1\"]}"));
        server.start();
        try {
            List<HttpPostEvent> events = uploadTo(server);

            String boundary = body[0].substring(body[0].indexOf("boundary=") + 9);
            assertTrue(body[1].startsWith("--" + boundary + "\r\n"));
            assertTrue(body[1].contains("name=\"printTicket\"\r\nContent-Type: application/json\r\n\r\n{\"copies\":1}\r\n"));
            assertTrue(body[1].contains("\r\n\r\njpeg\r\n"));
            assertTrue(body[1].contains("filename=\"document.pdf\""));
            assertTrue(body[1].endsWith("%PDF-1.4 page\r\n--" + boundary + "--\r\n"));
            HttpPostEvent last = events.get(events.size() - 1);
            assertEquals(1, last.getHttpEventType());
            assertEquals(Arrays.asList("u1"), last.getURLs());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aStatusPollFollowsARedirectWithARelativeLocation() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/mob/1.0/documents/convert", exchange ->
                reply(exchange, "{\"documentId\":\"d1\",\"convertJobId\":\"j1\"}"));
        server.createContext("/api/mob/1.0/convertjobs/j1", exchange -> {
            exchange.getResponseHeaders().add("Location", "/moved/j1");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/moved/j1", exchange ->
                reply(exchange, "{\"status\":\"end\",\"totalPages\":1,\"dataList\":[\"u1\"]}"));
        server.start();
        try {
            List<HttpPostEvent> events = uploadTo(server);

            HttpPostEvent last = events.get(events.size() - 1);
            assertEquals(1, last.getHttpEventType());
            assertEquals(Arrays.asList("u1"), last.getURLs());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedPollAfterAFreshUploadEndsTheUpload() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/mob/1.0/documents/convert", exchange ->
                reply(exchange, "{\"documentId\":\"d1\",\"convertJobId\":\"j1\"}"));
        server.createContext("/api/mob/1.0/convertjobs/j1", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            List<HttpPostEvent> events = uploadTo(server);

            assertEquals(1, events.get(events.size() - 1).getHttpEventType());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anUploadAfterAFailedOneIsReportedAndTheDocumentIsDeletedAtTheEnd() throws Exception {
        int[] posts = new int[1];
        String[] deleted = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/mob/1.0/documents/convert", exchange -> {
            if (posts[0]++ == 0) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
            } else {
                reply(exchange, "{\"documentId\":\"d1\",\"convertJobId\":\"j1\"}");
            }
        });
        server.createContext("/api/mob/1.0/convertjobs/j1", exchange ->
                reply(exchange, "{\"status\":\"end\",\"totalPages\":1,\"dataList\":[\"u1\"]}"));
        server.createContext("/api/mob/1.0/documents/d1", exchange -> {
            deleted[0] = exchange.getRequestMethod();
            reply(exchange, "");
        });
        server.start();
        try {
            File document = File.createTempFile("doc", ".pdf");
            HashMap<String, Object> init = new HashMap<>();
            init.put("ServerName", "http://127.0.0.1:" + server.getAddress().getPort());
            init.put("DownloadDataPath", java.nio.file.Files.createTempDirectory("dc").toString());
            DocumentConverter converter = new DocumentConverter();
            converter.initialize(init);
            LinkedBlockingQueue<Integer> ends = new LinkedBlockingQueue<>();
            converter.setUploadListener(new UploadInterface() {
                public void uploadEnd(int pageCount, int resultCode) { ends.add(resultCode); }
                public void uploadProgress(long now, long max) {}
            });
            HashMap<String, Object> p = new HashMap<>();
            p.put("UploadDocumentFilePath", document.getPath());
            p.put("UploadDocumentType", 1);
            p.put("PrintTicket", "{}");

            converter.upload(p);
            assertNotEquals(0, (int) ends.poll(10, TimeUnit.SECONDS));
            converter.upload(p);
            assertEquals(Integer.valueOf(0), ends.poll(10, TimeUnit.SECONDS));
            converter.terminate();
            assertEquals("DELETE", deleted[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aCancelledDeleteStopsAsking() throws Exception {
        int[] calls = new int[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/mob/1.0/documents/d1", exchange -> {
            calls[0]++;
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        });
        server.start();
        try {
            HashMap<String, Object> p = new HashMap<>();
            p.put("ServerName", "http://127.0.0.1:" + server.getAddress().getPort());
            p.put("DocumentId", "d1");
            p.put("ConnectionTimeout", 5000);
            p.put("ReadTimeout", 5000);
            p.put("RetryCount", 2);
            p.put("RetryMinInterval", 0);
            p.put("RetryMaxInterval", 0);
            p.put("ProxyPort", 0);
            DeleteOperation op = new DeleteOperation(p);
            op.setCanceledTrue();

            op.run();

            assertEquals(1, calls[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anUploadGoesThroughTheSystemProxy() throws Exception {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/api/mob/1.0/documents/convert", exchange ->
                reply(exchange, "{\"documentId\":\"d1\",\"convertJobId\":\"j1\"}"));
        proxy.createContext("/api/mob/1.0/convertjobs/j1", exchange ->
                reply(exchange, "{\"status\":\"end\",\"totalPages\":1,\"dataList\":[\"u1\"]}"));
        proxy.start();
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("localhost", proxy.getAddress().getPort())));
        try {
            List<HttpPostEvent> events = uploadTo(proxy);

            assertEquals(Arrays.asList("u1"), events.get(events.size() - 1).getURLs());
        } finally {
            ProxySelector.setDefault(system);
            proxy.stop(0);
        }
    }

    @Test
    public void aReplyWithoutLengthEndedByTheServersCloseKeepsItsBody() throws Exception {
        InputStream reply = new ByteArrayInputStream(
                "HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n{\"documentId\":\"d1\"}".getBytes(StandardCharsets.UTF_8));

        InputStream body = HttpConnection.readResponse(reply).body;

        assertEquals("{\"documentId\":\"d1\"}", new String(readAll(body), StandardCharsets.UTF_8));
    }

    /** Uploads a one-page PDF with a JSON ticket to the server and returns the events the operation reported. */
    private static List<HttpPostEvent> uploadTo(HttpServer server) throws Exception {
        File document = File.createTempFile("doc", ".pdf");
        try (FileOutputStream out = new FileOutputStream(document)) {
            out.write("%PDF-1.4 page".getBytes(StandardCharsets.UTF_8));
        }
        HashMap<String, Object> p = new HashMap<>();
        p.put("ServerName", "http://127.0.0.1:" + server.getAddress().getPort());
        p.put("ConnectionTimeout", 5000);
        p.put("ReadTimeout", 5000);
        p.put("RetryCount", 0);
        p.put("ProxyPort", 0);
        p.put("UploadDocumentFilePath", document.getPath());
        p.put("UploadDocumentType", 1);
        p.put("PrintTicket", "{\"copies\":1}");
        p.put("ConvertContentType", "jpeg");
        p.put("ResumeGetURLList", false);
        p.put("UseSAFFlag", false);
        List<HttpPostEvent> events = new ArrayList<>();
        UploadOperation op = new UploadOperation(p);
        op.setListener(events::add);
        op.run();
        return events;
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
