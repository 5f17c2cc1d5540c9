package printer.flow;

import app.print.model.DeviceDetails;
import io.reactivex.functions.Function;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetupOnPrinterInfo;

/**
 * As SmartGettingStartMapper does for the contents info: deviceName takes the main status and
 * modelName the current support code of the setup on the printer's panel.
 */
public final class SetupStatusMapper implements Function<CLSSSetupOnPrinterInfo, DeviceDetails> {
    @Override
    public DeviceDetails apply(CLSSSetupOnPrinterInfo info) {
        DeviceDetails details = new DeviceDetails();
        details.deviceName = info.getMainStatus();
        details.modelName = info.getCurrentSupportCode();
        return details;
    }
}
