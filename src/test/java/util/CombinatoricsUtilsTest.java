package util;

import static org.junit.Assert.assertEquals;

import java.net.ConnectException;
import java.net.SocketException;
import javax.net.ssl.SSLException;
import org.junit.Test;

public class CombinatoricsUtilsTest {

    @Test
    public void connectFailureMapsToConnectKeyNotTimeout() {
        // ConnectException is a SocketException; it must keep its own key.
        assertEquals("connectExceptionOccurred",
                CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(new ConnectException("refused")));
        assertEquals("operationTimeoutOccurred",
                CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(new SocketException("reset")));
        assertEquals("sslExceptionOccurred",
                CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(new SSLException("handshake")));
    }

    @Test
    public void binomialCountsChoices() {
        assertEquals(10, CombinatoricsUtils.INSTANCE.binomial(5, 2));
        assertEquals(1, CombinatoricsUtils.INSTANCE.binomial(4, 0));
    }
}
