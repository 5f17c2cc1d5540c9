/*
 * Supplies PrinterStatusFetcher with a service-type-1 status query. The get-status command comes
 * from CLSSMakeCommand. A reply becomes a DeviceStatusResult only if it parses and all five
 * address fields are present. Failure paths get a DeviceStatusResult with just a code via
 * resultForCode.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;

/**
 * Duplicate of {@link jp.co.fenrovex.bsd.ad.sdk.extension.printer.DeviceStatusRequestB}
 */
public final class DeviceStatusRequestC implements PrinterStatusFetcher.StatusRequest {
    @Override
    public final int getServiceType() {
        return 1;
    }

    @Override
    public final String buildCommand() {
        try {
            CLSSGetStatusParam clssGetStatusParam = new CLSSGetStatusParam();
            clssGetStatusParam.setServiceType(1);
            // Same service type as getServiceType, so the command and the reply reading agree.
            return new CLSSMakeCommand().getGetStatus(clssGetStatusParam);
        } catch (CLSS_Exception e) {
            e.toString();
            return null;
        }
    }

    @NonNull
    @Override
    public final PrinterStatusFetcher.StatusResult resultForCode(int i) {
        return new PrinterStatusFetcher.DeviceStatusResult(i, null);
    }

    @Nullable
    @Override
    public final PrinterStatusFetcher.StatusResult parseResponse(int i, @NonNull String str) {
        try {
            CLSSStatusResponseDevice deviceStatus = new CLSSStatusResponseDevice(str);
            // The five-address check decides acceptance; when it fails, null makes resultFor
            // substitute resultForCode(-6).
            if (deviceStatus.macAddressWired != null && deviceStatus.macAddressWireless != null && deviceStatus.macAddressAPmode != null && deviceStatus.macAddressWFD != null && deviceStatus.bluetoothAddress != null) {
                return new PrinterStatusFetcher.DeviceStatusResult(i, deviceStatus);
            }
        } catch (CLSS_Exception e) {
            e.toString();
        }
        return null;
    }
}
