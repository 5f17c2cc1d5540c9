/*
 * Supplies PrinterStatusFetcher with a service-type-10 status query whose reply is wrapped in an
 * EisStatusResult. Any reply that CLSSStatusResponseEis can parse is accepted without further
 * checks. A parse exception gives null.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseEis;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;

public final class EisStatusRequest implements PrinterStatusFetcher.StatusRequest {

    @Override
    public final int getServiceType() {
        return 10;
    }

    @Nullable
    @Override
    public final String buildCommand() {
        try {
            CLSSGetStatusParam clssGetStatusParam = new CLSSGetStatusParam();
            clssGetStatusParam.setServiceType(10);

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
        // The code is dropped because EisStatusResult has no statusCode, so a failure result shows
        // only as a null eisStatus.
        return new PrinterStatusFetcher.EisStatusResult(null);
    }

    @Nullable
    @Override
    public final PrinterStatusFetcher.StatusResult parseResponse(int i, @NonNull String str) {
        try {
            // A null return here leads resultFor to resultForCode(-6), which also carries no code.
            return new PrinterStatusFetcher.EisStatusResult(new CLSSStatusResponseEis(str));
        }
        catch (CLSS_Exception e) {
            e.toString();
            return null;
        }
    }
}
