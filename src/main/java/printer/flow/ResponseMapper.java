package printer.flow;

import io.reactivex.functions.Function;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetupOnPrinterInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusDeviceInfo;

/** Takes a device status to the state of the setup that runs on the printer's own panel. */
public final class ResponseMapper implements Function<CLSSStatusDeviceInfo, CLSSSetupOnPrinterInfo> {
    public final int kind;

    public ResponseMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public CLSSSetupOnPrinterInfo apply(CLSSStatusDeviceInfo status) {
        return status.getSetupOnPrinterInfo();
    }
}
