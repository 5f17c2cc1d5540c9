package app.printpreview2;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * The print job's shared state: the printer it goes to and that printer's product-information
 * update time.
 */
public final class PrintJobState {
    public static final PrintJobState instance = new PrintJobState();

    public CNMLDevice printer;

    public long updateTimestamp;

    /** The job prints a file on this device (isLocal) or one held by the cloud service (isCloud). */
    public boolean isLocal;

    public boolean isCloud;
}
