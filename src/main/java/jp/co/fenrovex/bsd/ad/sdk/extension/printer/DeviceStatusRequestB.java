/*
 * Builds the service-type-1 get-status command and converts the reply into a DeviceStatusResult
 * for PrinterStatusFetcher. parseResponse keeps the parsed CLSSStatusResponseDevice only when the
 * wired, wireless, AP-mode, WFD and Bluetooth addresses are all non-null. A parse exception or a
 * missing address gives null.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;

public final class DeviceStatusRequestB implements PrinterStatusFetcher.StatusRequest {

    @Override
    public final int getServiceType() {
        return 1;
    }

    @Override
    public final String buildCommand() {
        try {
            CLSSGetStatusParam clssGetStatusParam = new CLSSGetStatusParam();
            clssGetStatusParam.setServiceType(1);

            return new CLSSMakeCommand().getGetStatus(clssGetStatusParam);
        }
        catch (CLSS_Exception e) {
            e.toString();
            // With no command, fetchResponse gives up before opening a channel.
            return null;
        }
    }

    @NonNull
    @Override
    public final PrinterStatusFetcher.StatusResult resultForCode(int i) {
        // Used when there is no parsed reply, for example resultForCode(-3) after fetchResponse
        // returns null, so deviceStatus is null.
        return new PrinterStatusFetcher.DeviceStatusResult(i, null);
    }

    @Nullable
    @Override
    public final PrinterStatusFetcher.StatusResult parseResponse(int i, @NonNull String str) {
        try {
            CLSSStatusResponseDevice deviceStatus = new CLSSStatusResponseDevice(str);

            if (deviceStatus.macAddressWired != null && deviceStatus.macAddressWireless != null && deviceStatus.macAddressAPmode != null && deviceStatus.macAddressWFD != null && deviceStatus.bluetoothAddress != null) {
                return new PrinterStatusFetcher.DeviceStatusResult(i, deviceStatus);
            }
        }
        catch (CLSS_Exception e) {
            e.toString();
        }

        return null;
    }
}
