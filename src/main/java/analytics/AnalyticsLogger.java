package analytics;

import app.printer.notify.PrinterSettings;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

/**
 * Usage log of the business-printer screens. Each event code is counted in the usage log store
 * of PrinterSettings, per printer model where a device is given; flush writes the store to the
 * log file that the log upload sends.
 */
public final class AnalyticsLogger {
    /** Sets a counter to a value (e.g. the number of printers shown). */
    public static final AnalyticsTracker tracker = new AnalyticsTracker();
    public static final AnalyticsTracker counter = tracker;

    private AnalyticsLogger() {
    }

    /** Counts one event of the given code. */
    public static void logEvent(int code) {
        PrinterSettings.getInstance().recordAction(String.valueOf(code));
    }

    /** Counts one event of the given code for the model of the given device. */
    public static void logEvent(int code, Object device) {
        String model = device instanceof CNMLDevice ? ((CNMLDevice) device).getModelName() : null;
        PrinterSettings.getInstance().addHistory(1, String.valueOf(code), model);
    }

    /** Sets the value of the given code. */
    public static void logValue(int code, int value) {
        PrinterSettings.getInstance().setSetting(value, String.valueOf(code));
    }

    /** Sets the number of registered devices. */
    public static void logDeviceRegistered() {
        PrinterSettings.getInstance().setSetting(CNMLDeviceManager.getRegisteredDevices().size(), "RegPrinters");
    }

    /** Counts an address provision finished by an NFC touch, per model. */
    public static void logNfcDevice(Object device) {
        String model = device instanceof CNMLDevice ? ((CNMLDevice) device).getModelName() : null;
        PrinterSettings.getInstance().addHistory(1, "ExecProvideAddress", model);
    }

    /** Writes the counted events to the log file. */
    public static void flush() {
        PrinterSettings.getInstance().initStorage();
    }

    public static void record(int code) { logEvent(code); }
    public static void log(int code) { logEvent(code); }
    public static void countEvent(int code) { logEvent(code); }
    public static void logCode(int code) { logEvent(code); }
    public static void countUp(int code) { logEvent(code); }
    public static void setEvent(int code) { logEvent(code); }
    public static void record(int code, Object device) { logEvent(code, device); }
    public static void logDevice(int code, Object device) { logEvent(code, device); }
    public static void logDeviceEvent(int code, Object device) { logEvent(code, device); }
    public static void countDeviceEvent(int code, Object device) { logEvent(code, device); }
    public static void logRegistration() { logDeviceRegistered(); }
    public static void send() { flush(); }
    public static void save() { flush(); }
    public static void commit() { flush(); }
    public static void reset() { flush(); }
}
