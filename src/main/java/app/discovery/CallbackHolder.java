/*
 * Pairs a PrinterDiscovery with the callback that found printers are reported to, one per
 * startDiscovery call.
 */
package app.discovery;

public final class CallbackHolder {
    
    public final PrinterDiscovery manager;
    public final PrinterDiscovery.DiscoveryCallback callback;
    
    public CallbackHolder(PrinterDiscovery manager, PrinterDiscovery.DiscoveryCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }
}
