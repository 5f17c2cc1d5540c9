package app.tasks;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;

import app.printer.notify.NoResponseException;
import io.reactivex.Single;

/** The guide contents' size that the smart getting-start screen shows (SessionFunction's last step). */
public class ResultMapperTest {

    private static HttpsURLConnection reply(int code, String length) throws Exception {
        return new HttpsURLConnection(new URL("https://localhost/")) {
            @Override public int getResponseCode() { return code; }
            @Override public String getHeaderField(String name) { return "Content-Length".equals(name) ? length : null; }
            @Override public String getCipherSuite() { return null; }
            @Override public Certificate[] getLocalCertificates() { return null; }
            @Override public Certificate[] getServerCertificates() { return null; }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
            @Override public void connect() { }
        };
    }

    @Test
    public void sizeInMegabytesOrTheFailingCode() throws Exception {
        assertEquals(1.5, (Double) Single.just(reply(200, "1572864")).flatMap(new ResultMapper(3)).blockingGet(), 0.0);
        Object error = Single.just(reply(404, null)).flatMap(new ResultMapper(3)).test().errors().get(0);
        assertEquals("404", ((NoResponseException) error).message);
    }
}
