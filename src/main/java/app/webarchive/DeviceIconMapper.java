package app.webarchive;

import androidx.annotation.Nullable;

import app.obratia.PrinterDevice;
import app.lantedor.CanonDevice;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.IjPrinter;
import printer.Printer;

/**
 * デバイスアイコンマッパー
 * プリンターデバイスに対応するアイコンリソースIDを返す静的ユーティリティ
 */
public final class DeviceIconMapper {

    /**
     * モデル名によるアイコン取得
     * @param device プリンター
     * @return アイコンリソースID
     */
    private static int getCanonDeviceIcon(Printer device) {
        // Keys must match the model name exactly, including case and the " series" suffix. Several
        // models share one icon. A null model name throws NullPointerException from the string
        // switch.
        switch(device.getModelName()) {
            case "G600 series":
                return 2131230866;
            case "TS6500i series":
            case "TS5500 series":
            case "TS6500 series":
                return 2131230898;
            case "TR8600 series":
            case "TR8630 series":
                return 2131230863;
            case "TS6300 series":
            case "TS7430 series":
            case "TS7330 series":
            case "TS6380 series":
                return 2131230854;
            case "XK500 series":
            case "TS8630 series":
            case "TS8530 series":
                return 2131230871;
            case "GX4000 series":
            case "GX4000i series":
                return 2131230874;
            case "TS5630 series":
            case "TS7500i series":
            case "TR7100 series":
                return 2131230897;
            case "G500 series":
                return 2131230867;
            case "TR150 series":
                return 2131230857;
            case "TS5380 series":
            case "TS5400 series":
            case "TS5300 series":
            case "TS5350i series":
            case "TS6400 series":
                return 2131230855;
            case "E4500 series":
            case "TR4700 series":
            case "TR4600 series":
                return 2131230868;
            case "TS3700 series":
            case "TS3600 series":
            case "E3600 series":
                return 2131230886;
            case "GH3020 series":
                return 2131230906;
            case "GX6100 series":
                return 2131230895;
            case "XK90 series":
            case "TS8300 series":
            case "XK60 series":
            case "TS8380 series":
            case "TS8430 series":
            case "TS8330 series":
                return 2131230853;
            case "TS3500 series":
            case "TS3400 series":
            case "E3400 series":
                return 2131230859;
            case "GX6000 series":
                return 2131230864;
            case "TS7630 series":
                return 2131230902;
            case "TS7700i series":
            case "TR7900 series":
            case "TR7800 series":
            case "TS6930 series":
            case "TR7825 series":
            case "TS7800A series":
            case "TS6730 series":
            case "TS7755i series":
            case "TS7745i series":
            case "TS7700A series":
                return 2131230884;
            case "PRO-G2 series":
            case "PRO-S1II series":
            case "PRO-200S series":
            case "PRO-1100 series":
            case "PRO-510 series":
            case "PRO-310 series":
                return 2131230858;
            case "XK100 series":
            case "XK110 series":
                return 2131230870;
            case "TS7450i series":
            case "TS7400 series":
            case "TR7000 series":
                return 2131230860;
            case "TS7530 series":
                return 2131230869;
            case "G3060 series":
            case "G3020 series":
                return 2131230861;
            case "GX1000 series":
                return 2131230881;
            case "TS7655i series":
            case "TS7645i series":
            case "TS7800 series":
            case "TS7700 series":
            case "TS6830 series":
            case "TS7725 series":
            case "TS6630 series":
            case "TS7600i series":
                return 2131230883;
            case "TS9580 series":
            case "TR9530 series":
            case "TS9500 series":
                return 2131230888;
            case "XK120 series":
                return 2131230880;
            case "PRO-300 series":
            case "PRO-200 series":
            case "PRO-S1 series":
            case "PRO-G1 series":
                return 2131230858;
            case "GX5500 series":
                return 2131230885;
            case "G3080 series":
                return 2131230889;
            case "G4070 series":
                return 2131230875;
            case "TR7600 series":
                return 2131230862;
            case "GX3000 series":
                return 2131230873;
            case "G3030 series":
                return 2131230878;
            case "XK140 series":
                return 2131230901;
            case "GH3010 series":
                return 2131230905;
            case "GX5100 series":
                return 2131230896;
            case "G4090 series":
                return 2131230890;
            case "XK510 series":
                return 2131230900;
            case "GX5000 series":
                return 2131230872;
            case "TS4100i series":
            case "TS4300 series":
            case "TS4000 series":
                return 2131230899;
            case "TR160 series":
            case "BX110 series":
                return 2131230857;
            case "TS8930 series":
            case "TS8800 series":
                return 2131230893;
            case "TS300 series":
                return 2131230887;
            case "GX7100 series":
            case "GX7100i series":
                return 2131230894;
            case "TS6330 series":
                return 2131230856;
            case "GX7000 series":
                return 2131230865;
            case "G3070 series":
                return 2131230876;
            case "GH300 series":
                return 2131230904;
            case "GX2000 series":
                return 2131230882;
            case "XK130 series":
                return 2131230880;
            case "GX6500 series":
                return 2131230877;
            case "GH3000 series":
                return 2131230903;
            case "TS8700 series":
                return 2131230879;
            case "G3090 series":
                return 2131230892;
            case "G4080 series":
                return 2131230891;
            default:
                // Unlisted or renamed models get this default icon.
                return 2131230929;
        }
    }

    /**
     * デバイスアイコン取得
     * @param device プリンター
     * @return アイコンリソースID
     */
    public static int getDeviceIconRes(@Nullable Printer device) {
        // The first matching type wins, so a device of several of these types gets the earliest
        // branch's icon. A null device fails every check and gets the last fallback.
        if (device instanceof IjCsPrinterExtension) {
            return getCanonDeviceIcon(device);
        }
        if (device instanceof IjPrinter) {
            return 2131230930;
        }
        if (device instanceof PrinterDevice) {
            return 2131230928;
        }
        if (device instanceof PrinterDeviceInfo) {
            final PrinterDeviceInfo cnsDevice = (PrinterDeviceInfo) device;
            // A manually registered device returns before the cast below, so only other devices
            // must be of the cast type.
            if (cnsDevice.device.isManuallyRegister()) {
                return 2131230920;
            }
            CanonDevice canonDevice = (CanonDevice) cnsDevice.device;
            // Function type "0" and any other value, null included, pick different icon pairs.
            // Each pair is split by multifunction.
            if ("0".equals(cnsDevice.device.getFunctionType())) {
                return canonDevice.isMultiFunction() ? 2131230918 : 2131230919;
            } else {
                return canonDevice.isMultiFunction() ? 2131230921 : 2131230922;
            }
        }
        if (device instanceof PrintServerDeviceInfo) {
            // Print servers share the icon used for manually registered devices.
            return 2131230920;
        }
        // This is the fallback for null and for any unrecognised Printer type.
        return 2131230945;
    }
}
