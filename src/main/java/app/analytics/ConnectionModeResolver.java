/*
 * Maps a printer to its connection mode by concrete type. PrinterDevice and DaoPrinter use their
 * numeric connection type, and the two discovery wrappers pass their wrapped CNMLDevice to
 * resolveDeviceConnectionMode, which recognises only RemotePrinter.
 */
package app.analytics;

import app.dao.DaoPrinter;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;

import device.session.RemotePrinter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import printer.Printer;

/**
 * Maps a printer to a ConnectionMode connection mode. It returns null when the type or connection
 * value is not recognised, including when targetPrinter is null.
 */
public final class ConnectionModeResolver {

    /**
     * プリンターの接続モードを判別する
     * @param targetPrinter 対象のプリンター
     * @return プリンターの接続モード
     */
    public static @Nullable ConnectionMode resolveConnectionMode(final @Nullable Printer targetPrinter) {
        // 接続のタイプを取得
        if (targetPrinter instanceof PrinterDevice) {
            PrinterDevice tmpPrinter = (PrinterDevice) targetPrinter;
            // 0, 1 and 2 map to INFRA, DIRECT and WFD. Any other value leaves the switch and
            // reaches the final null.
            switch (tmpPrinter.getConnectionType()) {
                case 0: return ConnectionMode.INFRA;
                case 1: return ConnectionMode.DIRECT;
                case 2: return ConnectionMode.WFD;
            }
        } else if (targetPrinter instanceof PrinterDeviceInfo) {
            PrinterDeviceInfo printerDeviceInfo = (PrinterDeviceInfo) targetPrinter;
            return resolveDeviceConnectionMode(printerDeviceInfo.device);
        } else if (targetPrinter instanceof PrintServerDeviceInfo) {
            PrintServerDeviceInfo printServerDeviceInfo = (PrintServerDeviceInfo) targetPrinter;
            return resolveDeviceConnectionMode(printServerDeviceInfo.device);
        } else if (targetPrinter instanceof DaoPrinter) {
            DaoPrinter daoPrinter = (DaoPrinter) targetPrinter;
            // DaoPrinter recognises only 0 and 1, so a value of 2 here yields null.
            switch (daoPrinter.connectionType) {
                case 0: return ConnectionMode.INFRA;
                case 1: return ConnectionMode.DIRECT;
            }
        }
        return null;
    }

    public static @Nullable ConnectionMode resolveDeviceConnectionMode(final @NonNull CNMLDevice device) {
        if (device instanceof RemotePrinter) {
            RemotePrinter remotePrinter = (RemotePrinter) device;

            // The Wi-Fi Direct check comes first and wins over the last connected type. After it,
            // only an exact "Direct" gives DIRECT, and anything else, including null, gives INFRA.
            if (remotePrinter.isWifiDirectConnection()) {
                return ConnectionMode.WFD;
            }

            CNMLACmnLog.outObjectMethod(2, remotePrinter, "isWirelessDirectMode");
            if ("Direct".equals(remotePrinter.getLastConnectedType())) {
                return ConnectionMode.DIRECT;
            }
            return ConnectionMode.INFRA;
        }
        // Any device that is not a RemotePrinter has no known mode.
        return null;
    }
}
