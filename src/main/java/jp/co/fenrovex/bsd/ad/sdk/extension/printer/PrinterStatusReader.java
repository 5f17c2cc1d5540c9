package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;

/**
 * Reads the print status through PrinterStatusFetcher and declares the InterruptedException that
 * its waits can end in, so that callers can catch it.
 */
public final class PrinterStatusReader {

    public static final class Result {
        public final int code;
        @Nullable
        public final CLSSStatusResponsePrint statusResponse;

        Result(int code, @Nullable CLSSStatusResponsePrint statusResponse) {
            this.code = code;
            this.statusResponse = statusResponse;
        }
    }

    private PrinterStatusReader() {
    }

    @NonNull
    public static Result getStatus(@NonNull String address, int channelType, boolean forceStatusCheck,
                                   boolean isBlockingForUser) throws InterruptedException {
        PrinterStatusFetcher.PrintStatusResult result =
                PrinterStatusFetcher.getPrintStatus(address, channelType, forceStatusCheck, isBlockingForUser);
        return new Result(result.statusCode, result.printStatus);
    }
}
