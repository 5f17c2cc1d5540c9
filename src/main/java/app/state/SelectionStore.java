package app.state;

import printer.Printer;

/** The printer and the function mode of the job at hand. */
public final class SelectionStore {
    public static Printer printer;
    /** One of app.webarchive.BaseActivity's modes. */
    public static int mode;
}
