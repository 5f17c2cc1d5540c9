/*
 * Runnable that holds two untyped arguments and chooses by kind what to do with them.
 */
package app.device.settings;

import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;

import reconnect.ConnectionHelper;
import app.printer.discovery2.PrinterDeviceInfo;

public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DelayedTask(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                // Any kind other than 0 lands here; first must be a String and second a Violation,
                // or the casts throw.
                FragmentStrictMode.a((String) first, (Violation) second);
                return;
            case 0:
                // Kind 0 starts an IP lookup for the printer, which reports back through the
                // ServiceSetupCallback.
                PrinterDeviceInfo outer = (PrinterDeviceInfo) first;
                ServiceSetupCallback inner = (ServiceSetupCallback) second;
                ConnectionHelper.findIpAddress(outer, inner);
        }
    }
}
