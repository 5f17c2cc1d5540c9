/*
 * Runs single-request CLSS exchanges with a printer at a fixed address: a connectivity check and a
 * configuration set. Each attempt opens a fresh connection (NetScanConnection for protocol 0,
 * ChmpSocket for 2), sends one request, reads one reply and closes. Attempts repeat after 100 ms
 * until one succeeds, a ChmpSocket reports its no-content timeout, or the attempt limit is
 * reached. No socket is kept between calls; the object holds only the validated address and
 * protocol.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.printer;

import androidx.annotation.NonNull;

import app.net.Throttle;
import app.util.encoding.Charsets;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationWithoutStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import scanner.network.NetScanConnection;
import scanner.network.ScanConnection;

// プロトコル: 0=従来ソケット, 2=ChMP
@SuppressWarnings("WeakerAccess")
public final class PrinterConnection {

    public final String ipAddress;
    public final int protocol;

    /**
     * Rejects a null address and any protocol other than 0 or 2. Because both fields are final,
     * the null default in each method's switch is never taken.
     */
    public PrinterConnection(@NonNull String ipAddress, int protocol) {
        if(ipAddress == null)
            throw new IllegalArgumentException("ipAddress cannot be null");
        if(protocol != 0 && protocol != 2)
            throw new IllegalArgumentException("invalid protocol");

        this.ipAddress = ipAddress;
        this.protocol = protocol;
    }

    /**
     * Returns true only when one of at most 3 attempts produces result 0. If every open fails,
     * result stays -1.
     */
    public final boolean checkConnectivity() {
        int result = -1;

        final int connectBackoffTrial = 3;
        final int connectBackoff = 100;
        int connectAttempt = 0;
        for(;;) {
            if(connectAttempt == connectBackoffTrial) break;
            ++connectAttempt;

            ScanConnection connection;

            switch (protocol) {
                case 0: {
                    connection = new NetScanConnection();
                    break;
                }
                case 2: {
                    connection = new ChmpSocket(0);
                    break;
                }
                default: {
                    connection = null;
                    break;
                }
            }
            if(connection == null)
                throw new IllegalStateException();

            // 最大2秒間、Openを再試行する
            final int connectWaitingSec = 2;
            final int connectWaitingMillis = connectWaitingSec * 1000;
            int ipVerifyResult;
            Throttle connectWaiting = new Throttle(connectWaitingMillis);
            // Only a -1 from open is retried, in a loop with no pause, until 2 seconds pass. Any
            // other non-zero result ends the loop at once. That result, like a timed-out -1, sends
            // the method to the next attempt after a 100 ms sleep.
            for(;;) {
                ipVerifyResult = connection.open(ipAddress);
                if(ipVerifyResult != -1) break;
                if(connectWaiting.isExpired()) break;
            }
            if(ipVerifyResult != 0) {
                try {
                    Thread.sleep(connectBackoff);
                } catch (InterruptedException ignored) {
                    ;
                }
                continue;
            }

            // A ChmpSocket gets a 20 second Throttle through setTimeoutForNoContent. After the
            // exchange, a true isTimeoutForNoContent stops all further attempts.
            boolean implConstraint = connection instanceof ChmpSocket;
            if(implConstraint) {
                int verifyWaitFirstTime = 20_000;
                final Throttle negotiationWaiting = new Throttle(verifyWaitFirstTime);
                ((ChmpSocket) connection).setTimeoutForNoContent(negotiationWaiting);
            }

            CLSSMakeCommand connectivityCheck = new CLSSMakeCommand();
            CLSSResponseInfo responseBody = null;

            try {
                String requestBody = connectivityCheck.getRunConnectivityCheck();
                // A short write, a null read or a parse error each leave responseBody null, which
                // becomes -1 below.
                byte[] sendingBuffer = requestBody.getBytes(Charsets.UTF_8);
                int sentBytes = connection.write(sendingBuffer, 0, sendingBuffer.length);
                if (sentBytes != sendingBuffer.length) {
                    // send FAILED
                } else {
                    // send OK
                    byte[] responseBuffer = connection.read();
                    if (responseBuffer == null) {
                        // wait FAILED
                    } else {
                        // wait OK
                        String receivedBody = new String(responseBuffer, 0, responseBuffer.length, Charsets.UTF_8);
                        try {
                            responseBody = new CLSSResponseCommon(receivedBody);
                        } catch (CLSS_Exception e) {
                            ;
                        }
                    }
                }
            } catch (CLSS_Exception e) {
                ;
            }

            // A parsed reply whose ijresponse is 2 counts as -1. Otherwise response 1 gives 0 and
            // any other response gives responseDetail, so a responseDetail of 0 also counts as
            // success. Example: response 2 with responseDetail 5 gives 5, and the attempt is
            // retried.
            result = responseBody != null && responseBody.ijresponse != 2
                    ? responseBody.response == 1
                    ? 0 : responseBody.responseDetail : -1;

            connection.close();
            if(result == 0) break;

            if(implConstraint && ((ChmpSocket) connection).isTimeoutForNoContent())
                break;

            try {
                Thread.sleep(connectBackoff);
            } catch (InterruptedException ignored) {
                ;
            }
        }

        return result == 0;
    }

    /**
     * Makes up to 20 attempts and returns the last result. The result is 0 when a reply has
     * response 1, the reply's responseDetail when it has another response, or -1 when no attempt
     * got a parsed reply. Unlike checkConnectivity, this method does not examine ijresponse.
     */
    public final int setConfiguration(@NonNull CLSSSetConfigurationWithoutStartJobParam parameter) {
        int result = -1;

        final int connectBackoffTrial = 20;
        final int connectBackoff = 100;
        int connectAttempt = 0;
        for(;;) {
            if(connectAttempt == connectBackoffTrial) break;
            ++connectAttempt;

            ScanConnection connection;

            switch (protocol) {
                case 0: {
                    connection = new NetScanConnection();
                    break;
                }
                case 2: {
                    connection = new ChmpSocket(0);
                    break;
                }
                default: {
                    connection = null;
                    break;
                }
            }
            if(connection == null)
                throw new IllegalStateException();

            // 最大2秒間、Openを再試行する
            final int connectWaitingSec = 2;
            final int connectWaitingMillis = connectWaitingSec * 1000;
            int ipVerifyResult;
            Throttle connectWaiting = new Throttle(connectWaitingMillis);
            // Uses the same open retry as checkConnectivity: only -1 is retried, for up to 2
            // seconds.
            for(;;) {
                ipVerifyResult = connection.open(ipAddress);
                if(ipVerifyResult != -1) break;
                if(connectWaiting.isExpired()) break;
            }
            if(ipVerifyResult != 0) {
                try {
                    Thread.sleep(connectBackoff);
                } catch (InterruptedException ignored) {
                    ;
                }
                continue;
            }

            // The 20 second no-content Throttle bounds the ChmpSocket exchange. Once
            // isTimeoutForNoContent reports true after an attempt, the remaining attempts are
            // skipped and that attempt's result is returned.
            boolean implConstraint = connection instanceof ChmpSocket;
            if(implConstraint) {
                int verifyWaitFirstTime = 20_000;
                final Throttle negotiationWaiting = new Throttle(verifyWaitFirstTime);
                ((ChmpSocket) connection).setTimeoutForNoContent(negotiationWaiting);
            }

            CLSSMakeCommand connectivityCheck = new CLSSMakeCommand();
            CLSSResponseInfo responseBody = null;

            try {
                String requestBody = connectivityCheck.getSetConfigurationWithoutStartJob(parameter);
                byte[] sendingBuffer = requestBody.getBytes(Charsets.UTF_8);
                int sentBytes = connection.write(sendingBuffer, 0, sendingBuffer.length);
                if (sentBytes != sendingBuffer.length) {
                    // send FAILED
                } else {
                    // send OK
                    requestBody.replace("><", ">\n<");
                    byte[] responseBuffer = connection.read();
                    if (responseBuffer == null) {
                        // wait FAILED
                    } else {
                        // wait OK
                        String receivedBody = new String(responseBuffer, 0, responseBuffer.length, Charsets.UTF_8);
                        try {
                            responseBody = new CLSSResponseCommon(receivedBody);
                        } catch (CLSS_Exception e) {
                            ;
                        }
                    }
                }
            } catch (CLSS_Exception e) {
                ;
            }

            // Example: a reply with response 2 and responseDetail 7 sets 7. That attempt's
            // connection is closed, and a new attempt starts after 100 ms, until all 20 attempts
            // are used.
            result = responseBody == null ? -1
                    : responseBody.response == 1
                    ? 0 : responseBody.responseDetail;

            connection.close();
            if(result == 0) break;

            if(implConstraint && ((ChmpSocket) connection).isTimeoutForNoContent())
                break;

            try {
                Thread.sleep(connectBackoff);
            } catch (InterruptedException ignored) {
                ;
            }
        }

        return result;
    }
}
