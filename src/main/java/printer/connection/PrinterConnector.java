package printer.connection;

import androidx.compose.ui.graphics.colorspace.DeviceStatusOnSubscribe;

import app.net.NetUtils;
import app.net.NetworkUtils;
import app.print.model.PrinterCommand;
import app.printer.discovery.PrinterSearchUtil;
import app.webarchive.ConnectionRouter;

import com.google.firebase.inappmessaging.internal.PasswordLookupOrReleaseAction;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import io.reactivex.Single;

public final class PrinterConnector {
    public static PrinterConnector instance;
    public PrinterCommand status;
    public ConnectionRouter connectionState;

    public PrinterConnector() {
    }

    /**
     * Lazily built singleton. It is synchronized so that concurrent first calls create only one
     * connector and one router.
     */
    public static synchronized PrinterConnector getInstance() {
        if (instance == null) {
            PrinterConnector connector = new PrinterConnector();
            connector.status = PrinterCommand.GET_STATUS;
            connector.connectionState = ConnectionRouter.getInstance("ConnectionPrinterSmartGettingStart");
            instance = connector;
        }
        return instance;
    }

    /**
     * Chains the status fetch, the mapping, the usage consumer and the finalizer. Both the
     * consumer and the finalizer receive this connector and the same printer. A failed fetch is
     * tried up to three more times, then the error goes on.
     */
    public final Single createObservable(PrinterDevice printer) {
        DeviceStatusOnSubscribe callable = new DeviceStatusOnSubscribe(printer);
        Single single = Single.create(callable).retry(3);
        android.support.v4.media.DeviceStatusMapper mapper = new android.support.v4.media.DeviceStatusMapper();
        Single mapped = single.map(mapper);
        PrinterStatusConsumer consumer = new PrinterStatusConsumer(this, printer);
        Single withConsumer = mapped.doOnSubscribe(consumer);
        PasswordLookupOrReleaseAction finalizer = new PasswordLookupOrReleaseAction(2, this, printer);
        return withConsumer.doFinally(finalizer);
    }

    public final boolean isPrinterFound(PrinterDevice printer) {
        ConnectionRouter router = this.connectionState;
        int connectionType = printer.getConnectionType();
        String address;
        // Types 0 and 1 search by broadcast on the local network, and type 2 by broadcast on the printer's
        // own subnet. Any other type throws before the router is touched.
        if (connectionType != 0 && connectionType != 1) {
            if (connectionType != 2) {
                throw new IllegalStateException("unknown the connection type.");
            }
            address = NetworkUtils.getBroadcastAddress(printer.getIpAddress());
        } else {
            address = NetUtils.getBroadcastAddress(MyApplication.getAppContext());
        }

        try {
            router.getClass();
            // Type 2 maps to flag 0 and all other types map to 1. The finally block reports the
            // same flag, so this call is always paired with performUsage, even when the search
            // fails.
            router.performAction(printer.getConnectionType() == 2 ? 0 : 1);
            // Counts as found only when the search returns a non-null result.
            return PrinterSearchUtil.resolvePrinter(4000, 20000, address, printer) != null;
        } catch (InterruptedException e) {
            // An interruption is rethrown unchecked, keeping only its message.
            throw new IllegalStateException(e.getMessage());
        } finally {
            router.getClass();
            router.performUsage(printer.getConnectionType() == 2 ? 0 : 1);
        }
    }
}
