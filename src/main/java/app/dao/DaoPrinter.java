package app.dao;

import printer.Printer;

/**
 * A printer read back from the app's store; connectionType is the stored connection (0 through
 * the access point, 1 direct).
 */
public class DaoPrinter extends Printer {
    public int connectionType;
}
