/*
 * Holds a printer holder and a scan settings controller as public fields, with no behavior.
 */
package app.presenter;

import app.scan.control.PrinterHolder;
import app.scan.control.ScanSettingsController;

public final class DependencyHolder {

    public PrinterHolder printerHolder;

    public ScanSettingsController scanSettingsController;
}
