package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
