/*
 * Brings a discovered printer to a usable, fully described state. setupPrinter optionally polls
 * device status, fetches capabilities through doFetchCapabilityDevice, and swaps the printer for
 * the first object a Registry interceptor returns. It then reads PLI types, sets category and
 * defaults, and derives the setup-completed flag. connectPrinter follows a similar sequence for a
 * PrinterDeviceInfo but fetches the missing capability documents itself. The polling loops retry
 * until success, a -5 result or an exception, and when logErrors is true they record failures in
 * PrinterErrorReporter's static flags and lists and in AnalyticsLogger.
 */
package app.printer.discovery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import app.analytics.AnalyticsLogger;
import app.analytics.PrinterLabels;
import app.printer.discovery2.PrinterDeviceInfo;
import app.printer.notify.ResultCodeMapper;
import clss.ClssStatusParser;
import jp.co.fenrovex.bsd.ad.libpli.PliCapabilityFetcher;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.CapabilityClient;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.Registry;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher;
import printer.IjPrinter;
import scanner.network.ScanConnection;

public final class PrinterSetupHelper {
    /**
     * Job type passed to PrinterStatusFetcher.startJobAndWait before every capability fetch in
     * doFetchCapabilityDevice.
     */
    private static final int JOB_TYPE_FULL = 5;

    /**
     * Returns the configured printer, or null when a capability fetch ends with -5, no interceptor
     * accepts the printer, or the PLI fetch fails eleven times. A printer whose type is neither of
     * the two handled types makes it throw.
     */
    @Nullable
    public final PrinterDevice setupPrinter(@NonNull PrinterDevice printer, boolean logErrors) {
        try {
            PrinterStatusFetcher.DeviceStatusResult result;
            boolean hasPli = false;
            // The PLI check runs only when no wireless MAC is known. A CLSS_Exception leaves
            // hasPli false, which also leaves result null and skips the status copy further down.
            if (printer.getWirelessMacAddress() == null) {
                try {
                    hasPli = CLSSUtility.hasPLI(printer.getDeviceId()) == 2;
                } catch (CLSS_Exception ignored) {}
            }

            result = null;
            if (hasPli) {
                printer.getIpAddress();
                printer.getProtocolGettingStatus();
                PrinterStatusFetcher.DeviceStatusResult statusResult;
                // Polls until the status code is 0, with 200 ms between attempts and no limit on
                // attempts; only an exception, such as an interrupt during the sleep, ends it
                // otherwise.
                do {
                    statusResult = PrinterStatusFetcher.getDeviceStatus(
                            printer.getIpAddress(),
                            printer.getProtocolGettingStatus(),
                            true, true);
                    if (logErrors) {
                        // -5 sets the busy flag and any other non-zero code sets the IP flag; both
                        // are static and are not cleared here.
                        if (statusResult.statusCode == -5) {
                            PrinterErrorReporter.busyError = true;
                        } else if (statusResult.statusCode != 0) {
                            PrinterErrorReporter.ipError = true;
                        }
                        String statusCode = ResultCodeMapper.toCodeFromResult(statusResult.statusCode);
                        if (statusCode != null) {
                            String code = ResultCodeMapper.buildCode("5", statusCode);
                            // Protocol 0 adds the code to the BJNP list, skipping null and
                            // duplicates, and other protocols go through addChmpError.
                            if (printer.getProtocolSearching() == 0) {
                                ArrayList<String> bjnpErrors = PrinterErrorReporter.bjnpErrors;
                                if (code != null && !bjnpErrors.contains(code)) {
                                    bjnpErrors.add(code);
                                }
                                AnalyticsLogger.logPrinterRegisterErrorDetail(
                                        "5", PrinterLabels.getStatusCode(statusResult.statusCode), "BJNP");
                            } else {
                                PrinterErrorReporter.addChmpError(code);
                                AnalyticsLogger.logPrinterRegisterErrorDetail(
                                        "5", PrinterLabels.getStatusCode(statusResult.statusCode), "CHMP");
                            }
                        }
                    }
                    if (statusResult.statusCode == 0) break;
                    Thread.sleep(200L);
                } while (true);
                result = statusResult;
            }

            if (!doFetchCapabilityDevice(printer, logErrors)) {
                return null;
            }

            PrinterDevice repairedPrinter = null;
            // Interceptors are tried in Registry.items order and the first non-null result wins;
            // from here on the returned printer is used in place of the input.
            for (Registry.Interceptor interceptor : Registry.items) {
                PrinterDevice result2 = interceptor.intercept(printer);
                if (result2 != null) {
                    repairedPrinter = result2;
                    break;
                }
            }
            if (repairedPrinter == null) {
                return null;
            }

            int retry = 0;
            int[] values;
            while (true) {
                // Each attempt builds a new latch, because a CountDownLatch cannot be reset, and
                // new arrays for the callback to fill.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                values = new int[] { 0, 0, 0 };
                boolean[] succeeded = new boolean[] { false };
                // Only protocol 1 fetches PLI types; any other protocol leaves all three values at
                // 0.
                if (repairedPrinter.getProtocolSearching() == 1) {
                    PliCapabilityFetcher pliCapabilityFetcher = new PliCapabilityFetcher();
                    pliCapabilityFetcher.fetchCapability(
                            repairedPrinter.getIpAddress(),
                            repairedPrinter.getMacAddress(),
                            new SetupCapabilityCallback(values, succeeded, countDownLatch));
                    // await has no timeout, so this thread blocks until the callback calls either
                    // onCapabilityFetched or onFetchError.
                    countDownLatch.await();
                    if (succeeded[0]) {
                        break;
                    }
                    // retry reaches 11 after the eleventh failure, so at most eleven fetches are
                    // made before null is returned.
                    if (++retry > 10) {
                        return null;
                    }
                    Thread.sleep(200L);
                } else {
                    break;
                }
            }

            repairedPrinter.setPliRecordType(values[0]);
            repairedPrinter.setPliQuestionnaireType(values[1]);
            repairedPrinter.setPliAgreementType(values[2]);

            // The IjCs extension check comes first, so an object that matches both instanceof
            // checks gets category 1.
            if (repairedPrinter instanceof IjCsPrinterExtension) {
                repairedPrinter.setIjDeviceCategory(1);
                IjCsPrinterExtension ijPrinter = (IjCsPrinterExtension) repairedPrinter;
                ijPrinter.setDocPrintscaling(65535);
                ijPrinter.setImgPrintscaling(65535);
                ijPrinter.setDocPrintQuality(65535);
                ijPrinter.setImgPrintQuality(65535);
            } else if (repairedPrinter instanceof IjPrinter) {
                repairedPrinter.setIjDeviceCategory(3);
            } else {
                throw new RuntimeException("implement this for IjLfPrinter");
            }

            // Capabilities are fetched a second time, now for the printer the interceptor
            // returned, after its PLI types and category are set.
            if (!doFetchCapabilityDevice(repairedPrinter, logErrors)) {
                return null;
            }

            repairedPrinter.applyDefaultFunctionSettings();
            repairedPrinter.applyDefaultDeviceSettings();

            // Status details are copied only when the PLI branch polled status earlier; otherwise
            // result is still null.
            if (result != null && result.deviceStatus != null) {
                CLSSStatusResponseDevice status = result.deviceStatus;
                repairedPrinter.setMacAddresses(status);
                repairedPrinter.setArsContractStatus(status.getArsContractStatus());
                repairedPrinter.setInkSubscriptionStatus(status.getInkSubscriptionStatus());
                repairedPrinter.setExtendedWarrantyStatus(status.getExtendedWarrantyStatus());
                repairedPrinter.setXmlStatusDevice(status.xml);
            }

            // The flag is set true when the status protocol is 0, no status XML is stored, the XML
            // does not parse, or it has neither setup section. Otherwise only a present section
            // with an empty main status sets it, and if neither does, the flag is left as it was.
            // For example, an empty setup main status sets it even when the setup-on-printer
            // status is non-empty.
            if (repairedPrinter.getProtocolGettingStatus() == 0) {
                repairedPrinter.setIsSetupCompleted(true);
            } else {
                String statusDevice = repairedPrinter.getXmlStatusDevice();
                if (statusDevice == null) {
                    repairedPrinter.setIsSetupCompleted(true);
                } else {
                    CLSSStatusDeviceInfo deviceInfo = ClssStatusParser.parse(statusDevice);
                    if (deviceInfo == null) {
                        repairedPrinter.setIsSetupCompleted(true);
                    } else if (!deviceInfo.getSetupInfo().hasRootTag() && !deviceInfo.getSetupOnPrinterInfo().hasRootTag()) {
                        repairedPrinter.setIsSetupCompleted(true);
                    } else {
                        if (deviceInfo.getSetupInfo().hasRootTag() && deviceInfo.getSetupInfo().getMainStatus().isEmpty()) {
                            repairedPrinter.setIsSetupCompleted(true);
                        }
                        if (deviceInfo.getSetupOnPrinterInfo().hasRootTag() && deviceInfo.getSetupOnPrinterInfo().getMainStatus().isEmpty()) {
                            repairedPrinter.setIsSetupCompleted(true);
                        }
                    }
                }
            }

            return repairedPrinter;
        } catch (Exception e) {
            // Rethrows the original exception unchanged, checked or not, so callers see
            // InterruptedException itself rather than a wrapper.
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the printer once status, capability documents and the PLI agreement type are all
     * obtained. It returns null on a -5 capability result, a parse failure, eleven failed PLI
     * fetches or an interrupt noticed at a checkpoint. Other capability errors retry every 100 ms
     * without limit.
     */
    @Nullable
    public final PrinterDeviceInfo connectPrinter(@NonNull PrinterDeviceInfo printer, boolean logErrors) {
        try {
            PrinterStatusFetcher.DeviceStatusResult statusResult;
            printer.getIpAddress();
            // Status is polled with protocol 2 until it returns 0, 200 ms apart, and failures are
            // always reported as CHMP.
            do {
                statusResult = PrinterStatusFetcher.getDeviceStatus(
                        printer.getIpAddress(),
                        2,
                        true, true);
                if (logErrors) {
                    if (statusResult.statusCode == -5) {
                        PrinterErrorReporter.busyError = true;
                    } else if (statusResult.statusCode != 0) {
                        PrinterErrorReporter.ipError = true;
                    }
                    String statusCode = ResultCodeMapper.toCodeFromResult(statusResult.statusCode);
                    if (statusCode != null) {
                        PrinterErrorReporter.addChmpError(ResultCodeMapper.buildCode("5", statusCode));
                        AnalyticsLogger.logPrinterRegisterErrorDetail(
                                "5", PrinterLabels.getStatusCode(statusResult.statusCode), "CHMP");
                    }
                }
                if (statusResult.statusCode == 0) {
                    break;
                }
                Thread.sleep(200L);
            } while (true);

            printer.getIpAddress();
            while (true) {
                CapabilityClient capabilityClient = new CapabilityClient();

                // Device and configuration capabilities present, and the EIS one too where the service exists
                boolean hasAllCapabilities = false;
                // Any exception from hasService counts as EIS not supported.
                if (printer.hasCapability(2) && printer.hasCapability(16)) {
                    boolean eisSupported;
                    try {
                        eisSupported = printer.capabilityDevice.hasService(10) == 2;
                    } catch (Exception ignored) {
                        eisSupported = false;
                    }
                    hasAllCapabilities = !eisSupported || printer.hasCapability(4);
                }

                int deviceResult;
                // Each missing document is fetched on its own socket, opened and closed around a
                // single getCapability call. A failed open or an unsuccessful response puts the
                // error in deviceResult and leaves the block at once, which skips the later
                // documents for this round.
                fetch:
                if (!hasAllCapabilities) {
                    int deviceCapResult;
                    if (!printer.hasCapability(2)) {
                        deviceCapResult = capabilityClient.openSocket(printer.getIpAddress());
                        if (deviceCapResult != 0) {
                            deviceResult = deviceCapResult;
                            break fetch;
                        }

                        deviceCapResult = capabilityClient.getCapability(2);
                        ScanConnection socket = capabilityClient.socket;
                        if (socket != null) {
                            socket.close();
                            capabilityClient.opened = false;
                        }
                        printer.capDeviceXml = capabilityClient.capabilityType2;
                        if (!PrinterDeviceInfo.isSuccessResponse(printer.capDeviceXml)) {
                            printer.capDeviceXml = null;
                            deviceResult = -6;
                            break fetch;
                        }
                        // The device document is parsed right away because the EIS check below
                        // reads capabilityDevice.
                        printer.parseCapDevice();
                    } else {
                        deviceCapResult = 0;
                    }

                    int eisResult;
                    boolean eisSupported;
                    try {
                        eisSupported = printer.capabilityDevice.hasService(10) == 2;
                    } catch (Exception ignored) {
                        eisSupported = false;
                    }
                    if (eisSupported && !printer.hasCapability(4)) {
                        deviceResult = capabilityClient.openSocket(printer.getIpAddress());
                        if (deviceResult != 0) {
                            break fetch;
                        }

                        eisResult = capabilityClient.getCapability(4);
                        ScanConnection socket2 = capabilityClient.socket;
                        if (socket2 != null) {
                            socket2.close();
                            capabilityClient.opened = false;
                        }
                        printer.capEisXml = capabilityClient.capabilityType4;
                        if (!PrinterDeviceInfo.isSuccessResponse(printer.capEisXml)) {
                            printer.capEisXml = null;
                            deviceResult = -6;
                            break fetch;
                        }
                    } else {
                        eisResult = 0;
                    }

                    int confResult;
                    if (!printer.hasCapability(16)) {
                        deviceResult = capabilityClient.openSocket(printer.getIpAddress());
                        if (deviceResult != 0) {
                            break fetch;
                        }

                        confResult = capabilityClient.getCapability(16);
                        ScanConnection socket3 = capabilityClient.socket;
                        if (socket3 != null) {
                            socket3.close();
                            capabilityClient.opened = false;
                        }
                        printer.confDeviceXml = capabilityClient.configuration16;
                        if (!PrinterDeviceInfo.isSuccessResponse(printer.confDeviceXml)) {
                            printer.confDeviceXml = null;
                            deviceResult = -6;
                            break fetch;
                        }
                    } else {
                        confResult = 0;
                    }

                    // When every fetch ran, the first non-zero status wins, in the order device,
                    // EIS, configuration; for example, results 0, 3 and 7 give 3.
                    if (deviceCapResult != 0) {
                        deviceResult = deviceCapResult;
                    } else if (eisResult != 0) {
                        deviceResult = eisResult;
                    } else {
                        deviceResult = confResult;
                    }
                } else {
                    deviceResult = 0;
                }

                if (logErrors) {
                    if (deviceResult != 0) {
                        PrinterErrorReporter.capError = true;
                    }

                    String errorCode = null;
                    // Only the device and configuration documents map to error codes, "A" and "C";
                    // a missing EIS document is not reported this way.
                    if (!printer.hasCapability(2)) {
                        errorCode = "A";
                    } else if (!printer.hasCapability(16)) {
                        errorCode = "C";
                    }

                    String statusCode = null;
                    // Mapping is skipped while the thread is interrupted, so nothing is recorded
                    // for that round.
                    if (errorCode != null && !Thread.currentThread().isInterrupted()) {
                        statusCode = ResultCodeMapper.toCodeFromStatus(deviceResult);
                    }

                    if (errorCode != null && statusCode != null) {
                        PrinterErrorReporter.addChmpError(ResultCodeMapper.buildCode(errorCode, statusCode));
                        AnalyticsLogger.logPrinterRegisterError(printer, deviceResult, "CHMP");
                    }
                }

                // -5 ends the attempt with null, and any other non-zero result falls through to
                // the 100 ms sleep and another round.
                if (deviceResult == -5) {
                    return null;
                }

                if (deviceResult == 0) {
                    if (printer.parseCapabilities() != 0) {
                        return null;
                    }
                    // Interrupts are checked between steps and turn into a null result rather than
                    // an exception.
                    if (Thread.currentThread().isInterrupted()) {
                        return null;
                    }
                    int retry = 0;
                    int[] values;
                    while (true) {
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        values = new int[] { 0, 0, 0 };
                        boolean[] succeeded = new boolean[] { false };

                        // Unlike setupPrinter, this fetch runs whatever the protocol, and only the
                        // agreement type is kept from the three values.
                        PliCapabilityFetcher pliCapabilityFetcher = new PliCapabilityFetcher();
                        pliCapabilityFetcher.fetchCapability(
                                printer.getIpAddress(),
                                printer.getMacAddress(),
                                new CapabilityCallback(values, succeeded, countDownLatch));
                        countDownLatch.await();
                        if (succeeded[0]) {
                            break;
                        }
                        if (++retry > 10) {
                            return null;
                        }
                        Thread.sleep(200L);
                    }
                    printer.pliAgreementType = values[2];
                    if (Thread.currentThread().isInterrupted()) {
                        return null;
                    }
                    CLSSStatusResponseDevice deviceStatus = statusResult.deviceStatus;
                    // Status details come from the last, successful poll at the top of the method.
                    if (deviceStatus != null) {
                        printer.arsContractStatus = deviceStatus.getArsContractStatus();
                        printer.statusDevice = deviceStatus.xml;
                    }
                    String statusDevice = printer.statusDevice;
                    if (statusDevice != null) {
                        ClssStatusParser.parse(statusDevice);
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        return null;
                    }
                    return printer;
                }

                Thread.sleep(100L);
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Starts a full job on the printer's status protocol, then calls fetchCapabilities until it
     * returns 0 (true) or -5 (false). It sleeps 100 ms after any other result, with no attempt
     * limit, and an InterruptedException from the sleep propagates.
     */
    public final boolean doFetchCapabilityDevice(PrinterDevice printer, boolean logErrors) throws InterruptedException {
        int result;
        String ip = printer.getIpAddress();
        PrinterStatusFetcher.startJobAndWait(printer.getProtocolGettingStatus(), JOB_TYPE_FULL, ip);
        printer.getIpAddress();
        printer.getProtocolGettingStatus();

        do {
            result = printer.fetchCapabilities(true);

            if (logErrors) {
                if (result != 0) {
                    PrinterErrorReporter.capError = true;
                }

                String errorCode = null;
                // The first missing capability in the order 1, 2, 8, 16, 32 picks the error code;
                // for example, with 1 and 2 present but 8 missing, the code is "B".
                if (!printer.hasCapability(1)) {
                    errorCode = "9";
                } else if (!printer.hasCapability(2)) {
                    errorCode = "A";
                } else if (!printer.hasCapability(8)) {
                    errorCode = "B";
                } else if (!printer.hasCapability(16)) {
                    errorCode = "C";
                } else if (!printer.hasCapability(32)) {
                    errorCode = "3";
                }

                String statusCode = null;
                if (errorCode != null && !Thread.currentThread().isInterrupted()) {
                    statusCode = ResultCodeMapper.toCodeFromStatus(result);
                }

                if (errorCode != null && statusCode != null) {
                    String code = ResultCodeMapper.buildCode(errorCode, statusCode);
                    if (printer.getProtocolSearching() == 0) {
                        ArrayList<String> bjnpErrors = PrinterErrorReporter.bjnpErrors;
                        if (code != null && !bjnpErrors.contains(code)) {
                            bjnpErrors.add(code);
                        }
                        AnalyticsLogger.logPrinterRegisterError(printer, result, "BJNP");
                    } else {
                        PrinterErrorReporter.addChmpError(code);
                        AnalyticsLogger.logPrinterRegisterError(printer, result, "CHMP");
                    }
                }
            }

            if (result == -5) {
                return false;
            }
            if (result == 0) {
                return true;
            }
            Thread.sleep(100L);
        } while (true);
    }

    // Lets checked exceptions pass through without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T erases to Throwable, so the cast does nothing at run time and the original object is
        // thrown. The RuntimeException return type lets callers write throw sneakyThrow(e), so the
        // compiler sees that branch end.
        throw (T) thrown;
    }
}
