package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrinterStatusFetcherTest {

    /** Records what resultFor hands to the request; parse answers null when told to. */
    private static final class Request implements PrinterStatusFetcher.StatusRequest {
        final boolean parses;
        String calls = "";

        Request(boolean parses) {
            this.parses = parses;
        }

        @Override
        public String buildCommand() {
            return "cmd";
        }

        @Override
        public PrinterStatusFetcher.StatusResult resultForCode(int i) {
            calls += "code" + i + ";";
            return new PrinterStatusFetcher.PrintStatusResult(i, null);
        }

        @Override
        public int getServiceType() {
            return 0;
        }

        @Override
        public PrinterStatusFetcher.StatusResult parseResponse(int i, String str) {
            calls += "parse" + i + ";";
            return parses ? new PrinterStatusFetcher.PrintStatusResult(100 + i, null) : null;
        }
    }

    @Test
    public void resultForMapsTheResponseCodeBeforeParsing() {
        Request request = new Request(true);
        assertEquals(100, ((PrinterStatusFetcher.PrintStatusResult) PrinterStatusFetcher.resultFor(request, 0, "x")).statusCode);
        assertEquals(95, ((PrinterStatusFetcher.PrintStatusResult) PrinterStatusFetcher.resultFor(request, -2, "x")).statusCode);
        assertEquals(97, ((PrinterStatusFetcher.PrintStatusResult) PrinterStatusFetcher.resultFor(request, -7, "x")).statusCode);
        assertEquals("parse0;parse-5;parse-3;", request.calls);
    }

    @Test
    public void resultForSkipsParsingOnMinus5AndReportsAnUnusableReplyAsMinus6() {
        Request skipped = new Request(true);
        assertEquals(0, ((PrinterStatusFetcher.PrintStatusResult) PrinterStatusFetcher.resultFor(skipped, -5, null)).statusCode);
        assertEquals("code0;", skipped.calls);

        Request unusable = new Request(false);
        assertEquals(-6, ((PrinterStatusFetcher.PrintStatusResult) PrinterStatusFetcher.resultFor(unusable, 0, "x")).statusCode);
        assertEquals("parse0;code-6;", unusable.calls);
    }
}
