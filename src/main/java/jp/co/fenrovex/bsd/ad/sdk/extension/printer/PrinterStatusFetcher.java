/*
 * Queries a printer's status over a ScanConnection and turns the reply into a StatusResult. A
 * StatusRequest supplies the command, service type and parsing. fetchResponse sends the command
 * and reads a reply with retries, parseResultCode reduces the reply to a code, and resultFor maps
 * code and reply to a result. fetchStatus orders these steps, optionally running startJobAndWait
 * first and, when blocking for the user, polling once a second while the code is -4, -3 or -2.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import java.util.Locale;

import app.net.Throttle;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseEis;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import scanner.network.ScanConnection;

public final class PrinterStatusFetcher {

    /**
     * Common base so fetchStatus can return any result kind; getDeviceStatus and getPrintStatus
     * cast it to the type their request builds.
     */
    public static abstract class StatusResult { }

    public static final class PrintStatusResult extends StatusResult {
        public final int statusCode;
        /**
         * Null when the result came from resultForCode rather than a parsed reply.
         */
        @Nullable public final CLSSStatusResponsePrint printStatus;

        public PrintStatusResult(int i, @Nullable CLSSStatusResponsePrint clssStatusResponsePrint) {
            this.statusCode = i;
            this.printStatus = clssStatusResponsePrint;
        }
    }

    public static final class DeviceStatusResult extends StatusResult {
        public final int statusCode;
        @Nullable public final CLSSStatusResponseDevice deviceStatus;

        public DeviceStatusResult(int i, @Nullable CLSSStatusResponseDevice clssStatusResponseDevice) {
            this.statusCode = i;
            this.deviceStatus = clssStatusResponseDevice;
        }
    }

    public static final class EisStatusResult extends StatusResult {
        /**
         * With no code kept, a failed EIS query shows only as this being null.
         */
        @Nullable public final CLSSStatusResponseEis eisStatus;

        public EisStatusResult(@Nullable CLSSStatusResponseEis clssStatusResponseEis) {
            this.eisStatus = clssStatusResponseEis;
        }
    }

    /**
     * fetchStatus relies on this contract: a null buildCommand ends with resultForCode(-3), and a
     * null parseResponse is replaced by resultForCode(-6).
     */
    @VisibleForTesting
    public interface StatusRequest {
        String buildCommand();
        @NonNull StatusResult resultForCode(int i);
        int getServiceType();
        @Nullable StatusResult parseResponse(int i, @NonNull String str);
    }

    /**
     * Code -5 skips parsing and returns resultForCode(0); otherwise 0 stays 0, -2 becomes -5, and
     * anything else becomes -3 before parseResponse. Example: print status 5 gives parseResultCode
     * -2, so parseResponse(-5, str) runs.
     */
    public static StatusResult resultFor(@NonNull StatusRequest statusRequest, int responseCode, String str) {
            int resultForCode;

            if (responseCode != -5) {
                switch (responseCode) {
                    case 0:
                        resultForCode = 0;
                        break;
                    case -2:
                        resultForCode = -5;
                        break;
                    default:
                        resultForCode = -3;
                        break;
                }
            } else {
                return statusRequest.resultForCode(0);
            }

            StatusResult statusResult = statusRequest.parseResponse(resultForCode, str);

            return statusResult == null ? statusRequest.resultForCode(-6) : statusResult;
    }

    /**
     * Returns the first non-null reply, or null if no command, attempts exhausted or interrupted.
     * A positive i2 caps attempts; zero or less retries until interrupted. Each attempt opens a
     * fresh channel of type i.
     */
    @Nullable
    @VisibleForTesting
    public static String fetchResponse(@NonNull String str, int i, StatusRequest statusRequest, int i2, boolean z) throws InterruptedException {
            String buildCommand = statusRequest.buildCommand();

            if (buildCommand == null) {
                return null;
            }

            int i3 = 0;
            while (!Thread.currentThread().isInterrupted()) {
                // Example: with i2 = 5, attempts run with i3 = 1 to 5, and the sixth pass returns
                // null.
                if (i2 > 0) {
                    if (i2 > i3) {
                        i3++;
                    } else {
                        return null;
                    }
                }

                ScanConnection openChannel = PrinterJobHelper.openChannel(i);

                if (openChannel.open(str) != 0) {
                    continue;
                }

                if (z && (openChannel instanceof ChmpSocket)) {
                    Throttle throttle = new Throttle(20000);
                    ((ChmpSocket) openChannel).setTimeoutForNoContent(throttle);
                }

                try {
                    if (!PrinterJobHelper.writeCommand(openChannel, buildCommand)) {
                        continue;
                    }

                    // A null reply starts another attempt on a new channel.
                    String readResponse = PrinterJobHelper.readResponse(openChannel, 13, statusRequest.getServiceType());
                    if (readResponse == null) {
                        continue;
                    }

                    return readResponse;
                } finally {
                    // Runs after every successful open, including on return, so no channel stays
                    // open across attempts.
                    openChannel.close();
                }
            }

            return null;
    }

    @NonNull
    public static DeviceStatusResult getDeviceStatus(@NonNull String str, int i, boolean z, boolean z2) {
        // isDeviceStatus is true, so the first status query runs before any start-job step.
        return (DeviceStatusResult) fetchStatus(str, i, true, new StatusRequest() {

            @Override
            public final int getServiceType() {
                return 1;
            }

            @Override
            public final String buildCommand() {
                try {
                    CLSSGetStatusParam clssGetStatusParam = new CLSSGetStatusParam();
                    clssGetStatusParam.setServiceType(1);
                    return new CLSSMakeCommand().getGetStatus(clssGetStatusParam);
                } catch (CLSS_Exception e) {
                    e.toString();
                    return null;
                }
            }

            @Nullable
            @Override
            public final StatusResult parseResponse(int i, @NonNull String str) {
                try {
                    CLSSStatusResponseDevice clssStatusResponseDevice = new CLSSStatusResponseDevice(str);

                    if (clssStatusResponseDevice.macAddressWired == null || clssStatusResponseDevice.macAddressWireless == null || clssStatusResponseDevice.macAddressAPmode == null || clssStatusResponseDevice.macAddressWFD == null || clssStatusResponseDevice.bluetoothAddress == null) {
                        return null;
                    }

                    return new DeviceStatusResult(i, clssStatusResponseDevice);
                } catch (CLSS_Exception e) {
                    e.toString();
                    return null;
                }
            }

            @NonNull
            @Override
            public final StatusResult resultForCode(int i) {
                return new DeviceStatusResult(i, null);
            }
        }, z, z2, 5, false);
    }

    @NonNull
    public static PrintStatusResult getPrintStatus(@NonNull String str, int i, boolean z, boolean z2) {
        // With isDeviceStatus false and z true, the first query is skipped and startJobAndWait
        // runs before polling.
        return (PrintStatusResult) fetchStatus(str, i, false, new StatusRequest() {

            @Override
            public final int getServiceType() {
                return 0;
            }

            @Override
            public final String buildCommand() {
                try {
                    CLSSGetStatusParam clssGetStatusParam = new CLSSGetStatusParam();
                    clssGetStatusParam.setServiceType(0);
                    return new CLSSMakeCommand().getGetStatus(clssGetStatusParam);
                } catch (CLSS_Exception e) {
                    e.toString();
                    return null;
                }
            }

            @Nullable
            @Override
            public final StatusResult parseResponse(int i, @NonNull String str) {
                try {
                    return new PrintStatusResult(i, new CLSSStatusResponsePrint(str, 1));
                } catch (CLSS_Exception e) {
                    e.toString();
                    return null;
                }
            }

            @NonNull
            @Override
            public final StatusResult resultForCode(int i) {
                return new PrintStatusResult(i, null);
            }
        }, z, z2, 5, false);
    }

    /**
     * Blocking callers get unlimited attempts and poll busy codes. Non-blocking callers use
     * retryLimit for reads and 5 for the start job. A null reply gives resultForCode(-3).
     */
    @SuppressWarnings("BusyWait")
    @NonNull
    @VisibleForTesting
    public static StatusResult fetchStatus(@NonNull String address, int channelType, boolean isDeviceStatus, @NonNull StatusRequest statusRequest, boolean forceStatusCheck, boolean isBlockingForUser, int retryLimit, boolean isMobile) {
        try {
            // Zero means fetchResponse retries until a reply arrives or the thread is interrupted.
            int retryCount = isBlockingForUser ? 0 : retryLimit;

            String responseString;

            StatusResult result;

            int code;

            if (isDeviceStatus || !forceStatusCheck) {
                responseString = fetchResponse(address, channelType, statusRequest, retryCount, isMobile);
                if (responseString == null) {
                    return statusRequest.resultForCode(-3);
                }

                code = parseResultCode(responseString);
                result = resultFor(statusRequest, code, responseString);

                // A non-blocking caller returns here even on a busy code, so it never reaches the
                // start-job step.
                if (!isBlockingForUser) {
                    return result;
                }

                // Busy codes pause one second, then fall through to the start job if forced,
                // otherwise to polling.
                switch (code) {
                    case -4:
                    case -3:
                    case -2:
                        Thread.sleep(1000L);
                        break;
                    default:
                        return result;
                }
            }

            if (forceStatusCheck) {
                int retryCount2 = isBlockingForUser ? 0 : 5;

                int startJobResult = startJobAndWait(channelType, retryCount2, address);

                // startJobAndWait gives -3 when no command is built and -4 when attempts run out.
                if (startJobResult != 0) {
                    return statusRequest.resultForCode(startJobResult);
                }
            }

            while (true) {
                responseString = fetchResponse(address, channelType, statusRequest, isBlockingForUser ? 0 : retryLimit, isMobile);
                if (responseString == null) {
                    return statusRequest.resultForCode(-3);
                }

                code = parseResultCode(responseString);

                switch (code) {
                    case -4:
                    case -3:
                    case -2:
                        // A non-blocking caller gets resultFor of the busy code itself: -2 reaches
                        // parseResponse as -5, -4 and -3 as -3.
                        if (!isBlockingForUser) {
                            return resultFor(statusRequest, code, responseString);
                        }
                        Thread.sleep(1000L);
                        break;
                    default:
                        return resultFor(statusRequest, code, responseString);
                }
            }
        } catch (InterruptedException e) {
            // sneakyThrow rethrows the same InterruptedException unchecked, so no throws clause is
            // needed.
            throw sneakyThrow(e);
        }
    }

    /**
     * Checked in order: unparseable -1, responseDetail 9 gives -4, 10 gives -3, 3 or 4 gives -5.
     * Then, for operationID 14 with service type 0, print status 3 or 4 gives -6 and 5 gives -2.
     * Otherwise response 1 gives 0, else -7.
     */
    @VisibleForTesting
    public static int parseResultCode(@NonNull String str) {
            CLSSResponseInfo clssResponseCommon;
            CLSSStatusInfo clssStatusResponsePrint;

            try {
                clssResponseCommon = new CLSSResponseCommon(str);
            } catch (CLSS_Exception e) {
                e.toString();
                clssResponseCommon = null;
            }

            if (clssResponseCommon == null) {
                return -1;
            }

            int i = clssResponseCommon.responseDetail;
            if (i == 9) {
                return -4;
            }
            if (i == 10) {
                return -3;
            }
            if (i == 3 || i == 4) {
                return -5;
            }

            if (clssResponseCommon.operationID == 14 && clssResponseCommon.serviceType == 0) {
                try {
                    clssStatusResponsePrint = new CLSSStatusResponsePrint(str, 1);
                } catch (CLSS_Exception e2) {
                    e2.toString();
                    clssStatusResponsePrint = null;
                }

                if (clssStatusResponsePrint == null) {
                    return -1;
                }

                int i2 = clssStatusResponsePrint.status;
                if (i2 == 3 || i2 == 4) {
                    return -6;
                }
                if (i2 == 5) {
                    return -2;
                }
            }

            return clssResponseCommon.response == 1 ? 0 : -7;
    }

    /**
     * Returns 0 once a reply holds a numeric job ID, -3 without a command, or -4 when a positive
     * retryLimit runs out. Each attempt waits 200 ms and opens a new channel.
     */
    @SuppressWarnings("BusyWait")
    @WorkerThread
    @VisibleForTesting
    public static int startJobAndWait(int channelType, int retryLimit, @NonNull String address) {
        try {
            CLSSMakeCommand command = new CLSSMakeCommand();

            String startJobCommand;
            try {
                CLSSStartJobParam param = new CLSSStartJobParam();
                param.setServiceType(0);
                param.setHostEnvID(0);
                // Formats 2 as eight zero-padded digits: "00000002".
                param.setJobID(String.format(Locale.ENGLISH, "%1$08d", 2));
                param.setBidi("1");
                startJobCommand = command.getStartJob(param);
            } catch (CLSS_Exception e) {
                e.toString();
                startJobCommand = null;
            }

            if (startJobCommand == null) {
                return -3;
            }

            int attempts = 0;
            while (true) {
                if (retryLimit > 0) {
                    if (retryLimit > attempts) {
                        attempts++;
                    } else {
                        return -4;
                    }
                }

                Thread.sleep(200);
                ScanConnection openChannel = PrinterJobHelper.openChannel(channelType);

                if (openChannel.open(address) != 0) {
                    continue;
                }

                // The finally block reads this, so endJob gets -1 unless a job ID was parsed.
                int jobIdToEnd = -1;
                boolean startJobSuccess = false;

                try {
                    // A failed write skips endJob and just closes the channel before retrying.
                    if (PrinterJobHelper.writeCommand(openChannel, startJobCommand)) {
                        startJobSuccess = true;
                        String response = PrinterJobHelper.readResponse(openChannel, 7, 0);
                        if (response == null) {
                            continue;
                        }

                        int jobId = -1;
                        try {
                            // A missing or non-numeric jobID leaves jobId at -1.
                            jobId = Integer.parseInt(new CLSSResponseCommon(response).jobID);
                        } catch (CLSS_Exception | NumberFormatException e2) {
                            // Ignored
                        }

                        if (jobId != -1) {
                            // Set before returning because the finally block ends the job with
                            // this ID even on success.
                            jobIdToEnd = jobId;
                            return 0;
                        }

                        // No job id yet: end the job and try again
                        Thread.sleep(1000L);
                    }
                } finally {
                    if (startJobSuccess) {
                        PrinterJobHelper.endJob(openChannel, jobIdToEnd, 0);
                    }
                    openChannel.close();
                }
            }
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is not checked and the original exception propagates; this
        // never returns normally.
        throw (T) thrown;
    }
}
