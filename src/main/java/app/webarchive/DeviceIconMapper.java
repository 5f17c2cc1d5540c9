/*
 * Maps a printer object to the drawable resource ID of its icon. getDeviceIconRes chooses a branch
 * by the object's runtime type. For IjCsPrinterExtension printers it delegates to
 * getCanonDeviceIcon, which matches the exact model-name string. Other recognised types get fixed
 * icons. PrinterDeviceInfo is further split by manual registration, function type and
 * multifunction flag. Anything unrecognised, including null, gets a fallback icon.
 */
package app.webarchive;

import androidx.annotation.Nullable;

import app.obratia.PrinterDevice;
import app.lantedor.CanonDevice;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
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
        // The match is exact and case-sensitive: "TS5500 series" returns icon_0b2, while "TS5500"
        // without the suffix falls to the default. A null model name throws NullPointerException,
        // as any switch on a null String does. Case order does not matter, because duplicate
        // String labels will not compile.
        switch(device.getModelName()) {
            case "G600 series":
                return R.drawable.ic_printer_model_icon_092;
            // Stacked labels without break share the next return, so TS6500i, TS5500 and TS6500
            // all get icon_0b2.
            case "TS6500i series":
            case "TS5500 series":
            case "TS6500 series":
                return R.drawable.ic_printer_model_icon_0b2;
            case "TR8600 series":
            case "TR8630 series":
                return R.drawable.ic_printer_model_icon_08f;
            case "TS6300 series":
            case "TS7430 series":
            case "TS7330 series":
            case "TS6380 series":
                return R.drawable.ic_printer_model_icon_086;
            case "XK500 series":
            case "TS8630 series":
            case "TS8530 series":
                return R.drawable.ic_printer_model_icon_097;
            case "GX4000 series":
            case "GX4000i series":
                return R.drawable.ic_printer_model_icon_09a;
            case "TS5630 series":
            case "TS7500i series":
            case "TR7100 series":
                return R.drawable.ic_printer_model_icon_0b1;
            case "G500 series":
                return R.drawable.ic_printer_model_icon_093;
            // TR150 shares icon_089 with TR160 and BX110 further down; the two case groups return
            // the same resource.
            case "TR150 series":
                return R.drawable.ic_printer_model_icon_089;
            case "TS5380 series":
            case "TS5400 series":
            case "TS5300 series":
            case "TS5350i series":
            case "TS6400 series":
                return R.drawable.ic_printer_model_icon_087;
            case "E4500 series":
            case "TR4700 series":
            case "TR4600 series":
                return R.drawable.ic_printer_model_icon_094;
            case "TS3700 series":
            case "TS3600 series":
            case "E3600 series":
                return R.drawable.ic_printer_model_icon_0a6;
            case "GH3020 series":
                return R.drawable.ic_printer_model_icon_0ba;
            case "GX6100 series":
                return R.drawable.ic_printer_model_icon_0af;
            case "XK90 series":
            case "TS8300 series":
            case "XK60 series":
            case "TS8380 series":
            case "TS8430 series":
            case "TS8330 series":
                return R.drawable.ic_printer_model_icon_085;
            case "TS3500 series":
            case "TS3400 series":
            case "E3400 series":
                return R.drawable.ic_printer_model_icon_08b;
            case "GX6000 series":
                return R.drawable.ic_printer_model_icon_090;
            case "TS7630 series":
                return R.drawable.ic_printer_model_icon_0b6;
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
                return R.drawable.ic_printer_model_icon_0a4;
            // This group returns icon_08a, the same resource as the PRO-300/PRO-200/PRO-S1/PRO-G1
            // group below. Changing one icon without the other splits the PRO models.
            case "PRO-G2 series":
            case "PRO-S1II series":
            case "PRO-200S series":
            case "PRO-1100 series":
            case "PRO-510 series":
            case "PRO-310 series":
                return R.drawable.ic_printer_model_icon_08a;
            case "XK100 series":
            case "XK110 series":
                return R.drawable.ic_printer_model_icon_096;
            case "TS7450i series":
            case "TS7400 series":
            case "TR7000 series":
                return R.drawable.ic_printer_model_icon_08c;
            case "TS7530 series":
                return R.drawable.ic_printer_model_icon_095;
            case "G3060 series":
            case "G3020 series":
                return R.drawable.ic_printer_model_icon_08d;
            case "GX1000 series":
                return R.drawable.ic_printer_model_icon_0a1;
            case "TS7655i series":
            case "TS7645i series":
            case "TS7800 series":
            case "TS7700 series":
            case "TS6830 series":
            case "TS7725 series":
            case "TS6630 series":
            case "TS7600i series":
                return R.drawable.ic_printer_model_icon_0a3;
            case "TS9580 series":
            case "TR9530 series":
            case "TS9500 series":
                return R.drawable.ic_printer_model_icon_0a8;
            // XK120 shares icon_0a0 with XK130 in a separate case below.
            case "XK120 series":
                return R.drawable.ic_printer_model_icon_0a0;
            case "PRO-300 series":
            case "PRO-200 series":
            case "PRO-S1 series":
            case "PRO-G1 series":
                return R.drawable.ic_printer_model_icon_08a;
            case "GX5500 series":
                return R.drawable.ic_printer_model_icon_0a5;
            case "G3080 series":
                return R.drawable.ic_printer_model_icon_0a9;
            case "G4070 series":
                return R.drawable.ic_printer_model_icon_09b;
            case "TR7600 series":
                return R.drawable.ic_printer_model_icon_08e;
            case "GX3000 series":
                return R.drawable.ic_printer_model_icon_099;
            case "G3030 series":
                return R.drawable.ic_printer_model_icon_09e;
            case "XK140 series":
                return R.drawable.ic_printer_model_icon_0b5;
            case "GH3010 series":
                return R.drawable.ic_printer_model_icon_0b9;
            case "GX5100 series":
                return R.drawable.ic_printer_model_icon_0b0;
            case "G4090 series":
                return R.drawable.ic_printer_model_icon_0aa;
            case "XK510 series":
                return R.drawable.ic_printer_model_icon_0b4;
            case "GX5000 series":
                return R.drawable.ic_printer_model_icon_098;
            case "TS4100i series":
            case "TS4300 series":
            case "TS4000 series":
                return R.drawable.ic_printer_model_icon_0b3;
            case "TR160 series":
            case "BX110 series":
                return R.drawable.ic_printer_model_icon_089;
            case "TS8930 series":
            case "TS8800 series":
                return R.drawable.ic_printer_model_icon_0ad;
            case "TS300 series":
                return R.drawable.ic_printer_model_icon_0a7;
            case "GX7100 series":
            case "GX7100i series":
                return R.drawable.ic_printer_model_icon_0ae;
            case "TS6330 series":
                return R.drawable.ic_printer_model_icon_088;
            case "GX7000 series":
                return R.drawable.ic_printer_model_icon_091;
            case "G3070 series":
                return R.drawable.ic_printer_model_icon_09c;
            case "GH300 series":
                return R.drawable.ic_printer_model_icon_0b8;
            case "GX2000 series":
                return R.drawable.ic_printer_model_icon_0a2;
            case "XK130 series":
                return R.drawable.ic_printer_model_icon_0a0;
            case "GX6500 series":
                return R.drawable.ic_printer_model_icon_09d;
            case "GH3000 series":
                return R.drawable.ic_printer_model_icon_0b7;
            case "TS8700 series":
                return R.drawable.ic_printer_model_icon_09f;
            case "G3090 series":
                return R.drawable.ic_printer_model_icon_0ac;
            case "G4080 series":
                return R.drawable.ic_printer_model_icon_0ab;
            // Any model not listed, including a newly released one, gets icon_0d1; a new model
            // needs its own case label to get a specific icon.
            default:
                return R.drawable.ic_printer_model_icon_0d1;
        }
    }

    /**
     * デバイスアイコン取得
     * @param device プリンター
     * @return アイコンリソースID
     */
    public static int getDeviceIconRes(@Nullable Printer device) {
        // Checked first, so an object that is an IjCsPrinterExtension and also one of the later
        // types always gets its model-name icon. The order of these instanceof checks decides
        // precedence.
        if (device instanceof IjCsPrinterExtension) {
            return getCanonDeviceIcon(device);
        }
        if (device instanceof IjPrinter) {
            // Other IjPrinter instances get one generic icon without any model lookup.
            return R.drawable.ic_printer_model_icon_0d2;
        }
        // This PrinterDevice is the app.obratia type, not the SDK class of the same simple name
        // used elsewhere in this package.
        if (device instanceof PrinterDevice) {
            return R.drawable.ic_printer_model_icon_0d0;
        }
        if (device instanceof PrinterDeviceInfo) {
            final PrinterDeviceInfo cnsDevice = (PrinterDeviceInfo) device;
            // Manually registered devices return before the CanonDevice cast and share icon_0c8
            // with PrintServerDeviceInfo.
            if (cnsDevice.device.isManuallyRegister()) {
                return R.drawable.ic_printer_model_icon_0c8;
            }
            // The wrapped device must be a CanonDevice here, or the cast throws
            // ClassCastException.
            CanonDevice canonDevice = (CanonDevice) cnsDevice.device;
            // Function type "0" selects the 0c6/0c7 pair, and any other value, including null,
            // selects 0c9/0ca. Within each pair the multifunction device gets the first icon: type
            // "1" with multifunction gives icon_0c9.
            if ("0".equals(cnsDevice.device.getFunctionType())) {
                return canonDevice.isMultiFunction() ? R.drawable.ic_printer_model_icon_0c6 : R.drawable.ic_printer_model_icon_0c7;
            } else {
                return canonDevice.isMultiFunction() ? R.drawable.ic_printer_model_icon_0c9 : R.drawable.ic_printer_model_icon_0ca;
            }
        }
        if (device instanceof PrintServerDeviceInfo) {
            return R.drawable.ic_printer_model_icon_0c8;
        }
        // Reached for null and for any type not checked above.
        return R.drawable.ic_printer_model_icon_0e1;
    }
}
