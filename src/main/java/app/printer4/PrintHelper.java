/*
 * Records print-related events as counts in the current session's LogBuffer, keyed by the feature
 * label and, for supported features, by printer model. The entry points pick the device and amount
 * and all end in sendPrintJob, which builds the keys and writes the count. While session is null
 * nothing is recorded. release reinitializes PrinterSettings storage when a session exists.
 */
package app.printer4;

import app.log.upload.ParamStrings;
import app.log.upload.DateUtils;
import app.log.upload.LogBuffer;
import app.log.upload.ParamValue;
import app.print3.FeatureKey;
import app.printer.notify.PrinterSettings;
import device.session.RemotePrinter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

public final class PrintHelper {
    /**
     * Every recording path reads this once into a local and records nothing when it is null.
     */
    public static @Nullable PrintSession session;

    /**
     * Only the storage is reset; the session reference is kept.
     */
    public static void release() {
        PrintSession current = session;
        if (current != null) {
            PrinterSettings.getInstance().initStorage();
        }
    }

    public static void printWithDefault(@NonNull FeatureKey key) {
        printWithDevice(key, CNMLDeviceManager.getDefaultDevice());
    }

    public static void printCopiesWithDefault(@NonNull FeatureKey key, int amount) {
        sendPrintJob(key, CNMLDeviceManager.getDefaultDevice(), amount);
    }

    public static void printWithDevice(@NonNull FeatureKey key, @Nullable CNMLDevice printer) {
        // For REG_PRINTERS the amount is the number of registered devices, e.g. three registered
        // printers record 3; any other feature records 1.
        int copies = (key == FeatureKey.REG_PRINTERS) ? CNMLDeviceManager.getRegisteredDevices().size() : 1;
        sendPrintJob(key, printer, copies);
    }

    public static void sendPrintJob(@NonNull FeatureKey key, @Nullable CNMLDevice printer, int amount) {
        // Ordinal 91 is rejected with IllegalArgumentException before any key is built or anything
        // recorded.
        if (key.ordinal() == 91) {
            throw new IllegalArgumentException();
        }
        String paramKey = key.label;
        String modelKey = null;

        // Model-specific key: device type "1" gets the "IJ-" prefix, unknown models count as "None"
        if (key.isSupported) {
            String prefix = "";
            String modelName = null;
            if (printer != null) {
                modelName = printer.getModelName();
                if ("1".equals(printer.getDeviceType())) {
                    prefix = "IJ-";
                }
            }
            // A model that normalizeModel maps to null also falls back to None, so device type 1
            // with such a model is keyed IJ-None.
            if (modelName == null || (modelName = DateUtils.normalizeModel(modelName)) == null) {
                modelName = "None";
            }
            modelKey = prefix.concat(modelName);
        }

        PrintSession current = session;
        if (current != null) {
            LogBuffer cache = current.cache;
            // Enabled features go through addKeyedValue or addValue; others go through
            // replaceValue or, when model-keyed, ParamStrings.putParam with a ParamValue of amount
            // and false, holding LogBuffer.LOCK while it runs.
            if (key.isEnabled) {
                if (modelKey != null) {
                    cache.addKeyedValue(amount, paramKey, modelKey);
                } else {
                    cache.addValue(amount, paramKey);
                }
            } else {
                if (modelKey != null) {
                    synchronized (LogBuffer.LOCK) {
                        ParamStrings.putParam(cache.sections, paramKey, modelKey, new ParamValue(amount, false), true);
                    }
                } else {
                    cache.replaceValue(amount, paramKey);
                }
            }
        }
    }

    /**
     * Does nothing without a default device. The default device must be a RemotePrinter or the
     * cast throws; a last connection type of Direct records CON_AP, anything else CON_WIFI, then
     * release runs.
     */
    public static void printWirelessDirect() {
        CNMLDevice printer = CNMLDeviceManager.getDefaultDevice();
        if (printer != null) {
            CNMLDevice currentPrinter = CNMLDeviceManager.getDefaultDevice();
            if (currentPrinter != null && currentPrinter.getModelName() != null) {
                currentPrinter.getModelName();
            }

            RemotePrinter device = (RemotePrinter) printer;
            CNMLACmnLog.outObjectMethod(2, device, "isWirelessDirectMode");
            FeatureKey connectMode = "Direct".equals(device.getLastConnectedType())
                    ? FeatureKey.CON_AP
                    : FeatureKey.CON_WIFI;

            printWithDevice(connectMode, printer);
            release();
        }
    }

}
