package app.printer.select3;

/**
 * Gives the runnables posted from the cloud service-list callbacks the presenter whose view they
 * update.
 */
public class SecondaryHolder {

    public final PrinterValidator presenter;

    public SecondaryHolder(PrinterValidator presenter) {
        this.presenter = presenter;
    }
}
