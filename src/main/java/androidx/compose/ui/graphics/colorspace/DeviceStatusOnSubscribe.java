package androidx.compose.ui.graphics.colorspace;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher;

/** Reads the printer's device status once; a reply without a device status is an error. */
public final class DeviceStatusOnSubscribe implements SingleOnSubscribe {
    public final PrinterDevice printer;

    public DeviceStatusOnSubscribe(PrinterDevice printer) {
        this.printer = printer;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        PrinterStatusFetcher.DeviceStatusResult result = PrinterStatusFetcher.getDeviceStatus(
                printer.getIpAddress(), printer.getProtocolGettingStatus(), false, false);
        if (result.deviceStatus == null) {
            emitter.onError(new IllegalStateException("device status " + result.statusCode));
        } else {
            emitter.onSuccess(result);
        }
    }
}
