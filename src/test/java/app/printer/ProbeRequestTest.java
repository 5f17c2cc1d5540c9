package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The WS-Discovery probe's answers that find no scanner service. */
@RunWith(RobolectricTestRunner.class)
public class ProbeRequestTest {

    @Test
    public void notFoundAnswerIsReportedAsNoService() {
        ProbeRequest request = new ProbeRequest("http://127.0.0.1:3702/");
        request.handleResponse(null, 404);
        assertEquals(33829376, request.statusCode);
        assertNull(request.probeMatches);
    }

    @Test
    public void bodyThatIsNoSoapMessageGivesNoMatches() {
        ProbeRequest request = new ProbeRequest("http://127.0.0.1:3702/");
        request.statusCode = 0;
        request.handleResponse(new ByteArrayInputStream("<html></html>".getBytes(StandardCharsets.UTF_8)), 200);
        assertNull(request.probeMatches);
        assertEquals(33829120, request.statusCode);
    }
}
