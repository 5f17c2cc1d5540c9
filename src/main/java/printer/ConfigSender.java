package printer;

import java.util.Locale;

import androidx.annotation.Nullable;

import app.net.Throttle;
import app.util.encoding.Charsets;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusPrintInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterConstants;
import scanner.network.NetScanConnection;
import scanner.network.ScanConnection;

/**
 * Asks a printer on Wi-Fi for its print status, as PrinterDevice.getStatus does: protocol 0 goes
 * through NetScanConnection, protocol 2 through ChmpSocket(0), and the job id is sent zero-padded
 * to 8 digits.
 */
public final class ConfigSender {
    private final String ipAddress;
    private final int protocol;
    private final int jobId;
    /** The print status read by the last fetchStatus, or null. */
    @Nullable
    public CLSSStatusPrintInfo statusInfo;

    public ConfigSender(String ipAddress, int protocol, int jobId) {
        this.ipAddress = ipAddress;
        this.protocol = protocol;
        this.jobId = jobId;
    }

    /**
     * An empty PrinterConstants when the connection stays busy, null when it fails or the reply
     * cannot be read.
     */
    @Nullable
    public PrinterConstants fetchStatus() {
        if (ipAddress == null) throw new IllegalArgumentException("ipAddress cannot be null");
        final ScanConnection connection;
        if (protocol == 0) connection = new NetScanConnection();
        else if (protocol == 2) connection = new ChmpSocket(0);
        else throw new IllegalArgumentException("invalid protocol");

        final Throttle throttle = new Throttle(2000);
        int result;
        do {
            result = connection.open(ipAddress);
        } while (result == -1 && !throttle.isExpired());
        if (result == -1) return new PrinterConstants();
        if (result != 0) return null;

        PrinterConstants res = null;
        try {
            CLSSGetStatusParam param = new CLSSGetStatusParam();
            param.setServiceType(0);
            param.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
            byte[] bytes = new CLSSMakeCommand().getGetStatus(param).getBytes(Charsets.UTF_8);
            if (connection.write(bytes, 0, bytes.length) == bytes.length) {
                byte[] data = connection.read();
                if (data != null) {
                    statusInfo = new CLSSStatusResponsePrint(new String(data, 0, data.length, Charsets.UTF_8), 1);
                    res = new PrinterConstants();
                }
            }
        } catch (CLSS_Exception e) {
            res = null;
        }
        connection.close();
        return res;
    }
}
