/*
 * Supplies PrinterStatusFetcher with a service-type-0 status query whose reply is parsed into a
 * PrintStatusResult with CLSSStatusResponsePrint. resultForCode wraps a code with no parsed status
 * for failure paths.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;

public final class PrintStatusRequest implements PrinterStatusFetcher.StatusRequest {

    @Override
    public final int getServiceType() {
        return 0;
    }

    @Nullable
    @Override
    public final String buildCommand() {
        try {
            CLSSGetStatusParam clssGetStatusParam = new CLSSGetStatusParam();
            clssGetStatusParam.setServiceType(0);

            return new CLSSMakeCommand().getGetStatus(clssGetStatusParam);
        }
        catch (CLSS_Exception e) {
            e.toString();
            return null;
        }
    }

    @NonNull
    @Override
    public final PrinterStatusFetcher.StatusResult resultForCode(int i) {
        return new PrinterStatusFetcher.PrintStatusResult(i, null);
    }

    @Nullable
    @Override
    public final PrinterStatusFetcher.StatusResult parseResponse(int i, @NonNull String str) {
        try {
            // Only a CLSS_Exception yields null; parseResultCode separately reads the same print
            // status to map status 3 or 4 to -6 and 5 to -2.
            return new PrinterStatusFetcher.PrintStatusResult(i, new CLSSStatusResponsePrint(str, 1));
        }
        catch (CLSS_Exception e) {
            e.toString();
            return null;
        }
    }
}
