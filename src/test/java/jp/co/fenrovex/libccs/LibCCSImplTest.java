package jp.co.fenrovex.libccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibCCSImplTest {

    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the cloud library for the cloud server at the given local listener, and waits for its start. */
    public static void startTheLibraryAt(HttpServer server) throws InterruptedException {
        LibCCS.ServerConfig config = new LibCCS.ServerConfig();
        config.setCcsServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
        CountDownLatch initialized = new CountDownLatch(1);
        LibCCS.getInstance().initialize(RuntimeEnvironment.getApplication(), "t", "ua", "en", config, null,
                new LibCCS.InitializeCallback() {
                    public void progress(int progress) {
                    }

                    public void success() {
                        initialized.countDown();
                    }

                    public void error(LibCCS.ErrorInfo errorInfo) {
                        initialized.countDown();
                    }
                });
        assertTrue(initialized.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void a401FromTheServiceListRefreshesTheTokenAndAsksAgain() throws Exception {
        AtomicInteger serviceCalls = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int status = serviceCalls.incrementAndGet() == 1 ? 401 : 200;
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        startTheLibraryAt(server);

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        LibCCS.getInstance().getServiceList(new LibCCS.GetServiceListCallback() {
            public void progress(int progress) {
            }

            public void success(Map map) {
                result.set(map);
                done.countDown();
            }

            public void error(LibCCS.ErrorInfo errorInfo) {
                result.set(errorInfo);
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));

        // Only the token refresh path asks again: the second answer is the list.
        assertTrue(result.get() instanceof Map);
        assertEquals(2, serviceCalls.get());
    }

    @Test
    public void a401ThatStaysEndsTheServiceListWithAnError() throws Exception {
        AtomicInteger serviceCalls = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            serviceCalls.incrementAndGet();
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        startTheLibraryAt(server);

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        LibCCS.getInstance().getServiceList(new LibCCS.GetServiceListCallback() {
            public void progress(int progress) {
            }

            public void success(Map map) {
                result.set(map);
                done.countDown();
            }

            public void error(LibCCS.ErrorInfo errorInfo) {
                result.set(errorInfo);
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));

        // One new token and one more try, then the error.
        assertTrue(result.get() instanceof LibCCS.ErrorInfo);
        assertEquals(2, serviceCalls.get());
    }

    @Test
    public void anOperationAfterAStartWithoutServerIsRefusedAsNotInitialized() {
        class Callback implements LibCCS.InitializeCallback, LibCCS.GetServiceListCallback {
            LibCCS.ErrorInfo error;
            public void progress(int progress) {
            }
            public void success() {
            }
            public void success(Map map) {
            }
            public void error(LibCCS.ErrorInfo errorInfo) {
                error = errorInfo;
            }
        }
        Callback callback = new Callback();
        LibCCS.getInstance().initialize(RuntimeEnvironment.getApplication(), "t", "ua", "en", new LibCCS.ServerConfig(), null, callback);
        LibCCS.getInstance().getServiceList(callback);
        assertEquals(LibCCS.ErrorInfo.LIBCCS_ERROR_NOT_INITIALIZED, callback.error.getErrorCode());
    }

    @Test
    public void aSecondServiceListReportsItsOwnProgress() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        startTheLibraryAt(server);
        class Callback implements LibCCS.GetServiceListCallback {
            final CountDownLatch done = new CountDownLatch(1);
            int progress = -1;
            public void progress(int progress) {
                this.progress = progress;
            }
            public void success(Map map) {
                done.countDown();
            }
            public void error(LibCCS.ErrorInfo errorInfo) {
                done.countDown();
            }
        }
        Callback first = new Callback();
        Callback second = new Callback();
        LibCCS.getInstance().getServiceList(first);
        assertTrue(first.done.await(30, TimeUnit.SECONDS));
        LibCCS.getInstance().getServiceList(second);
        assertTrue(second.done.await(30, TimeUnit.SECONDS));
        assertEquals(100, second.progress);
    }

    @Test
    public void aSecondDownloadReportsItsOwnProgress() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().startsWith("/services")
                    ? "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/f\"}" : "data")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        startTheLibraryAt(server);
        class Callback implements LibCCS.GetContentCallback {
            final CountDownLatch done = new CountDownLatch(1);
            int progress = -1;
            public void progress(int progress) {
                this.progress = progress;
            }
            public void success() {
                done.countDown();
            }
            public void error(LibCCS.ErrorInfo errorInfo) {
                done.countDown();
            }
        }
        String output = RuntimeEnvironment.getApplication().getCacheDir() + "/content";
        Callback first = new Callback();
        Callback second = new Callback();
        LibCCS.getInstance().getContent("s", "e", output, first);
        assertTrue(first.done.await(30, TimeUnit.SECONDS));
        LibCCS.getInstance().getContent("s", "e", output, second);
        assertTrue(second.done.await(30, TimeUnit.SECONDS));
        assertEquals(100, second.progress);
    }
}
