package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import errors.AppException;

public class ErrorInfoTest {

    @Test
    public void aServerErrorKeepsTheServersMessageCodeAndDetailAnOtherErrorOnlyItsMessage() {
        ErrorInfo server = new ErrorInfo(new AppException(2, "denied", 403, "bad client"));
        assertEquals(2, server.code);
        assertEquals("denied", server.message);
        assertEquals(403, server.detailCode);
        assertEquals("bad client", server.detail);

        ErrorInfo local = new ErrorInfo(new AppException(105, "serialNumber is empty."));
        assertEquals(105, local.code);
        assertEquals("serialNumber is empty.", local.message);
        assertEquals(0, local.detailCode);
        assertEquals("", local.detail);
    }
}
