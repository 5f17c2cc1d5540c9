/*
 * Sends a job-start command to a device and turns the reply into a job state and an error key. The
 * base request calls setRequestHeaders to open the connection and add the bearer and optional PIN
 * headers, then createRequestData to build the body, then analyzeResponse to read the reply.
 * createRequestData picks the copy, fax or send builder from the job's runtime type, and each
 * builder maps the job's setting strings to numeric codes through switches. Size objects come from
 * separate helpers. run() then treats a null errorDetail as success and hands anything else to the
 * controller as a failure.
 */
package app.solrenex;

import androidx.annotation.NonNull;

import app.job.dialog.JobCallbackHub;

import arc.network.FenvoriaCommandUtil;

import jobrest.FenvoriaPinHandler;

import util.CombinatoricsUtils;

import job.command.PerformFenvoriaJobCommand;

import app.http.HttpRequestOperation;

import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;

import network.NetworkRequest2;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a Fenvoria "startJob" command for a SendJob, CopyJob or FaxJob and sends it as JSON. The
 * outcome is stored in statusCode and errorDetail, and run() then passes it to the listener's
 * controller.
 */
public final class FenvoriaCommandRequest extends NetworkRequest2 {

    /**
     * May be null, in which case run() reports nothing. run() casts it to JobCallbackHub, so
     * whatever is assigned here must be that type.
     */
    public ResultListener listener;
    /**
     * Stays null on success. analyzeResponse sets it from the HTTP status or the reply body, and
     * run() overwrites it when the base request recorded an error.
     */
    public String errorDetail;
    /**
     * Keeps 999 when analyzeResponse returns early on an unreadable body or is never reached.
     * Otherwise it holds the HTTP status, including failing ones such as 401.
     */
    public int statusCode = 999;
    /**
     * Sent as a header only when job.locked is true, so an unlocked job never carries it even if
     * it is non-empty.
     */
    public final String jobPin;
    /**
     * Its runtime type picks the request builder. analyzeResponse and parseJobResponse write back
     * to it, setting its state and jobNumber.
     */
    public final PrintJob job;

    /**
     * Declares no methods. run() casts the listener to JobCallbackHub and reads its
     * fenvoriaJobController, so an implementation of another type fails with ClassCastException
     * there.
     */
    public interface ResultListener {
    }

    /**
     * The command path is appended to baseUrl as is, so a baseUrl that ends in "/" yields a double
     * slash before "elf".
     */
    public FenvoriaCommandRequest(@NonNull String baseUrl, @NonNull PrintJob printJob, @NonNull String jobPin) {
        super(baseUrl.concat("/elf/fenvoria/v1/command"));
        this.job = printJob;
        this.jobPin = jobPin;
    }

    @Override
    public final void analyzeResponse(InputStream inputStream, int i) {
        // The status is logged before the body is read, so the log keeps it even when reading
        // fails.
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + i);
        String readStream = HttpRequestOperation.readStream(inputStream);
        // A null body records a detail and returns before statusCode is assigned, so statusCode
        // keeps its earlier value (999 on a fresh request).
        if (readStream == null) {
            this.errorDetail = "nullPointerExceptionOccurred";
            return;
        }
        try {
            // Any JSONException from parseJobResponse is caught below and becomes
            // "analyzeResponseFailed".
            if (i == 200) {
                parseJobResponse(readStream);
            } else if (i == 401) {
                try {
                    // The device's error_reason text becomes errorDetail as is. A missing key or a
                    // body that is not JSON throws, which is handled below.
                    String string = new JSONObject(readStream).getString("error_reason");
                    this.errorDetail = string;
                    // Only the reason "PIN" changes the job, moving it to WAITING_PIN. Other
                    // reasons only set the detail.
                    if (string.equals("PIN")) {
                        this.job.setJobState(JobProcessState.WAITING_PIN);
                    }
                } catch (JSONException e) {
                    CNMLACmnLog.outObjectError(this, "jsonParse", e.getMessage());
                    // Logged here and rethrown, so the outer catch replaces errorDetail with
                    // "analyzeResponseFailed".
                    throw e;
                }
            } else if (i == 403) {
                // 403, 404 and every other non-200 status map to fixed keys. For example, a 500
                // gives "unexpectedError".
                this.errorDetail = "unauthorizedJobType";
            } else if (i == 404) {
                this.errorDetail = "connectionError";
            } else {
                this.errorDetail = "unexpectedError";
            }
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(this, "analyzeResponseData", e.getMessage());
            this.errorDetail = "analyzeResponseFailed";
        }
        // Reached on every path except the null body, so a parse failure still records the real
        // HTTP status.
        this.statusCode = i;
    }

    @Override
    public final void setRequestHeaders() {
        // The connection must be opened before any header is set. If it stays null, no headers are
        // added and nothing is thrown here.
        super.openConnection();
        URLConnection urlConnection = this.connection;
        if (urlConnection != null) {
            urlConnection.setRequestProperty("Connection", "close");
            // The bearer value is taken from job.deviceAddress.
            this.connection.setRequestProperty("Authorization", "Bearer " + this.job.deviceAddress);
            this.connection.setRequestProperty("Content-Type", "application/json");
            // The PIN header depends only on job.locked, not on whether jobPin is empty.
            if (this.job.locked) {
                this.connection.setRequestProperty("X-Fenvoria-Job-Pin", this.jobPin);
            }
        }
    }

    @Override
    public final String createRequestData() {
        // Starts as an empty object, so a job that is none of the three handled types is sent as
        // "{}".
        JSONObject requestObject = new JSONObject();
        try {
            PrintJob printJob = this.job;
            if (printJob instanceof SendJob) {
                requestObject = createSendRequest();
            } else if (printJob instanceof CopyJob) {
                requestObject = createCopyRequest();
            } else if (printJob instanceof FaxJob) {
                requestObject = createFaxRequest();
            }
            CNMLACmnLog.outObjectInfo(3, this, "createRequestData", "createdJsonObject = " + requestObject);
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "createRequestData", e.getMessage());
            return null;
        }
        return requestObject.toString();
    }

    public final JSONObject createCopyRequest() throws JSONException {
        // The cast relies on createRequestData having checked instanceof CopyJob. A direct call
        // with another job type throws ClassCastException.
        CopyJob copyJob = (CopyJob) this.job;
        new JSONObject();
        try {
            JSONObject copyCommon = new JSONObject();
            // scanFeeder is 7 in all three builders.
            copyCommon.put("scanFeeder", 7);
            // "AUTO" fixes tray 11 and ignores selectDrawer. On the other branch selectDrawer must
            // be non-null because its hashCode is taken.
            if ("AUTO".equals(copyJob.drawerType)) {
                copyCommon.put("inputtray", 11);
            } else {
                String selectDrawer = copyJob.selectDrawer;
                int drawerIndex = -1;
                // The hash match is confirmed with equals and gives an index from 0 to 4, which
                // the second switch turns into a tray code. For example, "DRAWER_3" gives index 3
                // and then inputtray 103. An unmatched name leaves -1, and no inputtray key is
                // written.
                switch (selectDrawer.hashCode()) {
                    case -43745181:
                        if (selectDrawer.equals("DRAWER_1")) {
                            drawerIndex = 1;
                            break;
                        }
                        break;
                    case -43745180:
                        if (selectDrawer.equals("DRAWER_2")) {
                            drawerIndex = 2;
                            break;
                        }
                        break;
                    case -43745179:
                        if (selectDrawer.equals("DRAWER_3")) {
                            drawerIndex = 3;
                            break;
                        }
                        break;
                    case -43745178:
                        if (selectDrawer.equals("DRAWER_4")) {
                            drawerIndex = 4;
                            break;
                        }
                        break;
                    case 1974165736:
                        if (selectDrawer.equals("BYPASS")) {
                            drawerIndex = 0;
                            break;
                        }
                        break;
                }
                switch (drawerIndex) {
                    case 0:
                        copyCommon.put("inputtray", 7);
                        break;
                    case 1:
                        copyCommon.put("inputtray", 101);
                        break;
                    case 2:
                        copyCommon.put("inputtray", 102);
                        break;
                    case 3:
                        copyCommon.put("inputtray", 103);
                        break;
                    case 4:
                        copyCommon.put("inputtray", 104);
                        break;
                }
            }
            // Only the exact string "FALSE" gives plex 1. Any other value, including null, gives
            // plex 2.
            if ("FALSE".equals(copyJob.printSide)) {
                copyCommon.put("plex", 1);
            } else {
                copyCommon.put("plex", 2);
            }
            // The same test picks the binding edge. One-sided copies always use 6, while two-sided
            // copies read printSideType, which must then be non-null.
            if ("FALSE".equals(copyJob.printSide)) {
                copyCommon.put("bindingEdge", 6);
            } else {
                String printSideType = copyJob.printSideType;
                byte bindingIndex = -1;
                switch (printSideType.hashCode()) {
                    case 1810898846:
                        if (printSideType.equals("PRINT_BOOK_TYPE")) {
                            bindingIndex = 0;
                            break;
                        }
                        break;
                    case 1957444969:
                        if (printSideType.equals("PRINT_CALENDAR_TYPE")) {
                            bindingIndex = 1;
                            break;
                        }
                        break;
                }
                // Book type gives 4 and calendar type gives 3. Any other printSideType leaves
                // bindingEdge out while plex is still 2.
                switch (bindingIndex) {
                    case 0:
                        copyCommon.put("bindingEdge", 4);
                        break;
                    case 1:
                        copyCommon.put("bindingEdge", 3);
                        break;
                }
            }
            // "NONE" fixes 1000 and ignores stereotypedZoom. Any other copyRatio requires
            // stereotypedZoom to be non-null for the string switch.
            if ("NONE".equals(copyJob.copyRatio)) {
                copyCommon.put("magnification", 1000);
            } else {
                String stereotypedZoom = copyJob.stereotypedZoom;
                // 65535 marks "no match". It hits no case below, so an unknown zoom name adds no
                // magnification key.
                char c = 65535;
                switch (stereotypedZoom) {
                    case "ZOOM_50_AB":
                        c = 0;
                        break;
                    case "ZOOM_78_INCH":
                        c = 1;
                        break;
                    case "ZOOM_64_INCH":
                        c = 2;
                        break;
                    case "ZOOM_141_AB":
                        c = 3;
                        break;
                    case "ZOOM_129_INCH":
                        c = 4;
                        break;
                    case "ZOOM_50_INCH":
                        c = 5;
                        break;
                    case "ZOOM_73_INCH":
                        c = 6;
                        break;
                    case "ZOOM_200_AB":
                        c = 7;
                        break;
                    case "ZOOM_200_INCH":
                        c = '\b';
                        break;
                    case "ZOOM_70_AB":
                        c = '\t';
                        break;
                    case "ZOOM_121_INCH":
                        c = '\n';
                        break;
                }
                // Each index maps to one value. For example, "ZOOM_78_INCH" gives index 1 and then
                // 780. "ZOOM_50_AB" and "ZOOM_50_INCH" both give 500, and both 200 options give
                // 2000.
                switch (c) {
                    case 0:
                        copyCommon.put("magnification", 500);
                        break;
                    case 1:
                        copyCommon.put("magnification", 780);
                        break;
                    case 2:
                        copyCommon.put("magnification", 640);
                        break;
                    case 3:
                        copyCommon.put("magnification", 1414);
                        break;
                    case 4:
                        copyCommon.put("magnification", 1290);
                        break;
                    case 5:
                        copyCommon.put("magnification", 500);
                        break;
                    case 6:
                        copyCommon.put("magnification", 730);
                        break;
                    case 7:
                        copyCommon.put("magnification", 2000);
                        break;
                    case '\b':
                        copyCommon.put("magnification", 2000);
                        break;
                    case '\t':
                        copyCommon.put("magnification", 707);
                        break;
                    case '\n':
                        copyCommon.put("magnification", 1210);
                        break;
                }
            }
            // Parsed as a decimal int. Text such as "3 " throws NumberFormatException, which
            // createRequestData turns into a null body. A null value just omits the key.
            String copies = copyJob.copies;
            if (copies != null) {
                copyCommon.put("copies", Integer.parseInt(copies));
            }
            // Same pattern as printSide. "FALSE" gives 2, book type gives 4 and calendar type
            // gives 6, the same codes the fax and send builders use.
            if ("FALSE".equals(copyJob.originalSide)) {
                copyCommon.put("scanMssType", 2);
            } else {
                String originalSideType = copyJob.originalSideType;
                byte mssIndex = -1;
                switch (originalSideType.hashCode()) {
                    case -1042834974:
                        if (originalSideType.equals("ORIGINAL_BOOK_TYPE")) {
                            mssIndex = 0;
                            break;
                        }
                        break;
                    case 973403565:
                        if (originalSideType.equals("ORIGINAL_CALENDAR_TYPE")) {
                            mssIndex = 1;
                            break;
                        }
                        break;
                }
                switch (mssIndex) {
                    case 0:
                        copyCommon.put("scanMssType", 4);
                        break;
                    case 1:
                        copyCommon.put("scanMssType", 6);
                        break;
                }
            }
            // Here BLACK_AND_WHITE is 2 and ACS_GRAY_SCALE is 3, while the send builder maps
            // GRAY_SCALE to 2. Any other color adds no scanColorMode.
            String color = copyJob.color;
            switch (color.hashCode()) {
                case 295261985:
                    if (color.equals("BLACK_AND_WHITE")) {
                        copyCommon.put("scanColorMode", 2);
                    }
                    break;
                case 778057948:
                    if (color.equals("ACS_GRAY_SCALE")) {
                        copyCommon.put("scanColorMode", 3);
                    }
                    break;
                case 938626451:
                    if (color.equals("FULL_COLOR")) {
                        copyCommon.put("scanColorMode", 1);
                    }
                    break;
            }
            // scanImageMode follows the default device's colour support (8 for colour, 4
            // otherwise), not the job's color. With no default device the key is omitted.
            CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
            if (defaultDevice != null) {
                if (defaultDevice.isColor()) {
                    copyCommon.put("scanImageMode", 8);
                } else {
                    copyCommon.put("scanImageMode", 4);
                }
            }
            // The size object is added only when scanSize is set. An unrecognised name still adds
            // an empty object.
            String scanSize = copyJob.scanSize;
            if (scanSize != null) {
                copyCommon.put("scanSize", createCopyScanSize(scanSize));
            }
            // Nesting sent: copyParam.copyCommon inside a job object with jobType "COPY". That
            // object is wrapped in a one-element array and passed to buildCommand under
            // "startJob".
            JSONObject copyParam = new JSONObject();
            copyParam.put("copyCommon", copyCommon);
            JSONObject jobObject = new JSONObject();
            jobObject.put("jobType", "COPY");
            jobObject.put("copyParam", copyParam);
            JSONArray jobArray = new JSONArray();
            jobArray.put(jobObject);
            return FenvoriaCommandUtil.buildCommand("startJob", jobArray);
        } catch (JSONException e) {
            // Logged and rethrown so that createRequestData returns null instead of a partial
            // command.
            CNMLACmnLog.outObjectError(this, "createCopyRequestData", e.getMessage());
            throw e;
        }
    }

    @NonNull
    public final JSONObject createCopyScanSize(@NonNull String size) {
        JSONObject sizeObject = new JSONObject();
        try {
            // Consulted only in the letter, B5, A5, A4 and STMT cases. A null list there throws
            // NullPointerException, which escapes this method's catch.
            ArrayList sizeList = this.job.unsupportedSizes;
            switch (size) {
                case "SIZE_A4R_PORTRAIT":
                    sizeObject.put("SizeID", 2);
                    sizeObject.put("Orientation", 1);
                    break;
                case "SIZE_B5R_PORTRAIT":
                    sizeObject.put("SizeID", 7);
                    sizeObject.put("Orientation", 1);
                    break;
                case "SIZE_11X17_PORTRAIT":
                    sizeObject.put("SizeID", 11);
                    sizeObject.put("Orientation", 1);
                    break;
                case "SIZE_LETTER_PORTRAIT":
                    // Orientation 2 is chosen only when both names are in the list, because the
                    // negated OR fails only then. For example, a list holding
                    // "SIZE_LETTER_PORTRAIT" alone gives 13/1. Letter pairs with
                    // "SIZE_LTRR_PORTRAIT".
                    if (!sizeList.contains("SIZE_LETTER_PORTRAIT") || !sizeList.contains("SIZE_LTRR_PORTRAIT")) {
                        sizeObject.put("SizeID", 13);
                        sizeObject.put("Orientation", 1);
                        break;
                    } else {
                        sizeObject.put("SizeID", 13);
                        sizeObject.put("Orientation", 2);
                        break;
                    }
                case "SIZE_A6_PORTRAIT":
                    sizeObject.put("SizeID", 4);
                    sizeObject.put("Orientation", 1);
                    break;
                case "SIZE_A5R_PORTRAIT":
                    sizeObject.put("SizeID", 3);
                    sizeObject.put("Orientation", 1);
                    break;
                case "SIZE_LEGAL_PORTRAIT":
                    sizeObject.put("SizeID", 12);
                    sizeObject.put("Orientation", 1);
                    break;
                case "SIZE_A3_PORTRAIT":
                    sizeObject.put("SizeID", 1);
                    sizeObject.put("Orientation", 1);
                    break;
                case "SIZE_B5_PORTRAIT":
                    if (!sizeList.contains("SIZE_B5_PORTRAIT") || !sizeList.contains("SIZE_B5R_PORTRAIT")) {
                        sizeObject.put("SizeID", 7);
                        sizeObject.put("Orientation", 1);
                        break;
                    } else {
                        sizeObject.put("SizeID", 7);
                        sizeObject.put("Orientation", 2);
                        break;
                    }
                case "SIZE_A5_PORTRAIT":
                    if (!sizeList.contains("SIZE_A5_PORTRAIT") || !sizeList.contains("SIZE_A5R_PORTRAIT")) {
                        sizeObject.put("SizeID", 3);
                        sizeObject.put("Orientation", 1);
                        break;
                    } else {
                        sizeObject.put("SizeID", 3);
                        sizeObject.put("Orientation", 2);
                        break;
                    }
                case "SIZE_B4_PORTRAIT":
                    sizeObject.put("SizeID", 6);
                    sizeObject.put("Orientation", 1);
                    break;
                // Rotated names share the SizeID of their base size and always use Orientation 1,
                // so "SIZE_LTRR_PORTRAIT" gives 13/1.
                case "SIZE_LTRR_PORTRAIT":
                    sizeObject.put("SizeID", 13);
                    sizeObject.put("Orientation", 1);
                    break;
                case "SIZE_A4_PORTRAIT":
                    if (!sizeList.contains("SIZE_A4_PORTRAIT") || !sizeList.contains("SIZE_A4R_PORTRAIT")) {
                        sizeObject.put("SizeID", 2);
                        sizeObject.put("Orientation", 1);
                        break;
                    } else {
                        sizeObject.put("SizeID", 2);
                        sizeObject.put("Orientation", 2);
                        break;
                    }
                case "SIZE_STMT_PORTRAIT":
                    if (!sizeList.contains("SIZE_STMT_PORTRAIT") || !sizeList.contains("SIZE_STMTR_PORTRAIT")) {
                        sizeObject.put("SizeID", 60);
                        sizeObject.put("Orientation", 1);
                        break;
                    } else {
                        sizeObject.put("SizeID", 60);
                        sizeObject.put("Orientation", 2);
                        break;
                    }
                case "SIZE_STMTR_PORTRAIT":
                    sizeObject.put("SizeID", 60);
                    sizeObject.put("Orientation", 1);
                    break;
            }
        } catch (JSONException e) {
            // A JSON error is logged and the object is returned with whatever keys were already
            // put.
            CNMLACmnLog.outObjectError(this, "createCopyScanSizeParam", e.getMessage());
        }
        return sizeObject;
    }

    /**
     * Builds the FAX command from scan settings, the fax number and the resolution. Errors are
     * rethrown the same way as in the copy builder.
     */
    public final JSONObject createFaxRequest() throws JSONException {
        PrintJob printJob = this.job;
        FaxJob faxJob = (FaxJob) printJob;
        new JSONObject();
        try {
            JSONObject scanCommon = new JSONObject();
            scanCommon.put("scanFeeder", 7);
            // The even strings "0" to "16" map to densities 1 to 9, which is half the value plus
            // one. For example, "10" gives index 5 and then density 6. Odd or other strings add no
            // density, and a null value throws.
            String densityValue = faxJob.densityValue;
            int densityIndex = -1;
            switch (densityValue.hashCode()) {
                case 48:
                    if (densityValue.equals("0")) {
                        densityIndex = 0;
                        break;
                    }
                    break;
                case 50:
                    if (densityValue.equals("2")) {
                        densityIndex = 1;
                        break;
                    }
                    break;
                case 52:
                    if (densityValue.equals("4")) {
                        densityIndex = 2;
                        break;
                    }
                    break;
                case 54:
                    if (densityValue.equals("6")) {
                        densityIndex = 3;
                        break;
                    }
                    break;
                case 56:
                    if (densityValue.equals("8")) {
                        densityIndex = 4;
                        break;
                    }
                    break;
                case 1567:
                    if (densityValue.equals("10")) {
                        densityIndex = 5;
                        break;
                    }
                    break;
                case 1569:
                    if (densityValue.equals("12")) {
                        densityIndex = 6;
                        break;
                    }
                    break;
                case 1571:
                    if (densityValue.equals("14")) {
                        densityIndex = 7;
                        break;
                    }
                    break;
                case 1573:
                    if (densityValue.equals("16")) {
                        densityIndex = 8;
                        break;
                    }
                    break;
            }
            switch (densityIndex) {
                case 0:
                    scanCommon.put("density", 1);
                    break;
                case 1:
                    scanCommon.put("density", 2);
                    break;
                case 2:
                    scanCommon.put("density", 3);
                    break;
                case 3:
                    scanCommon.put("density", 4);
                    break;
                case 4:
                    scanCommon.put("density", 5);
                    break;
                case 5:
                    scanCommon.put("density", 6);
                    break;
                case 6:
                    scanCommon.put("density", 7);
                    break;
                case 7:
                    scanCommon.put("density", 8);
                    break;
                case 8:
                    scanCommon.put("density", 9);
                    break;
            }
            // Always added for faxes, even when the helper returns an empty object for an unknown
            // manual size.
            scanCommon.put("scanSize", createFaxScanSize(faxJob));
            String twoSideOriginalType = faxJob.twoSideOriginalType;
            byte mssIndex = -1;
            // The index order differs from the copy builder's, but the codes match: "NONE" gives
            // 2, book gives 4 and calendar gives 6. Unmatched values omit scanMssType.
            switch (twoSideOriginalType.hashCode()) {
                case -1042834974:
                    if (twoSideOriginalType.equals("ORIGINAL_BOOK_TYPE")) {
                        mssIndex = 1;
                        break;
                    }
                    break;
                case 2402104:
                    if (twoSideOriginalType.equals("NONE")) {
                        mssIndex = 0;
                        break;
                    }
                    break;
                case 973403565:
                    if (twoSideOriginalType.equals("ORIGINAL_CALENDAR_TYPE")) {
                        mssIndex = 2;
                        break;
                    }
                    break;
            }
            switch (mssIndex) {
                case 0:
                    scanCommon.put("scanMssType", 2);
                    break;
                case 1:
                    scanCommon.put("scanMssType", 4);
                    break;
                case 2:
                    scanCommon.put("scanMssType", 6);
                    break;
            }
            // Read from the base PrintJob. A null message or exactly "Text" gives scanImageMode 1,
            // and any other message gives 5.
            String message = printJob.message;
            if (message != null) {
                if ("Text".equals(message)) {
                    scanCommon.put("scanImageMode", 1);
                } else {
                    scanCommon.put("scanImageMode", 5);
                }
            } else {
                scanCommon.put("scanImageMode", 1);
            }
            JSONObject faxObject = new JSONObject();
            JSONArray destinationArray = new JSONArray();
            // The destination array always has exactly one entry, the job's faxNumber.
            destinationArray.put(faxJob.faxNumber);
            faxObject.put("fax_destination", destinationArray);
            String resolution = faxJob.resolution;
            // Each resolution name maps to one code, for example "DPI_200X400" to 3. An unknown
            // name omits the key.
            switch (resolution) {
                case "DPI_400X400":
                    faxObject.put("resolution", 4);
                    break;
                case "DPI_200X200":
                    faxObject.put("resolution", 2);
                    break;
                case "DPI_200X400":
                    faxObject.put("resolution", 3);
                    break;
                case "DPI_200X100":
                    faxObject.put("resolution", 1);
                    break;
            }
            // Nesting sent: scanParam holds scanCommon and FAX, under jobType "FAX", wrapped the
            // same way as for copies.
            JSONObject scanParam = new JSONObject();
            scanParam.put("scanCommon", scanCommon);
            scanParam.put("FAX", faxObject);
            JSONObject jobObject = new JSONObject();
            jobObject.put("jobType", "FAX");
            jobObject.put("scanParam", scanParam);
            JSONArray jobArray = new JSONArray();
            jobArray.put(jobObject);
            return FenvoriaCommandUtil.buildCommand("startJob", jobArray);
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(this, "createFaxRequestData", e.getMessage());
            throw e;
        }
    }

    @NonNull
    public final JSONObject createFaxScanSize(@NonNull FaxJob faxJob) {
        JSONObject sizeObject = new JSONObject();
        try {
            ArrayList sizeList = faxJob.unsupportedSizes;
            String documentSize = faxJob.documentSize;
            // A null documentSize throws NullPointerException, which escapes the JSONException
            // catch and reaches createRequestData.
            if (documentSize.equals("AUTO")) {
                sizeObject.put("SizeID", 65533);
            } else {
                String manualDocumentSize = faxJob.manualDocumentSize;
                switch (manualDocumentSize) {
                    case "A4R":
                        sizeObject.put("SizeID", 2);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "SIZE1117":
                        sizeObject.put("SizeID", 11);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "LEGAL":
                        sizeObject.put("SizeID", 12);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "A6":
                        sizeObject.put("SizeID", 4);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "A3":
                        sizeObject.put("SizeID", 1);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "A5R":
                        sizeObject.put("SizeID", 3);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "B5R":
                        sizeObject.put("SizeID", 7);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "B4":
                        sizeObject.put("SizeID", 6);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "B5":
                        // Orientation 2 is used only when both the size and its R form are in
                        // faxJob.unsupportedSizes. The A4, A5, STMT and LETTER cases follow the same rule.
                        if (sizeList.contains("B5") && sizeList.contains("B5R")) {
                            sizeObject.put("SizeID", 7);
                            sizeObject.put("Orientation", 2);
                            break;
                        } else {
                            sizeObject.put("SizeID", 7);
                            sizeObject.put("Orientation", 1);
                            break;
                        }
                    case "A4":
                        if (sizeList.contains("A4") && sizeList.contains("A4R")) {
                            sizeObject.put("SizeID", 2);
                            sizeObject.put("Orientation", 2);
                            break;
                        } else {
                            sizeObject.put("SizeID", 2);
                            sizeObject.put("Orientation", 1);
                            break;
                        }
                    case "A5":
                        if (sizeList.contains("A5") && sizeList.contains("A5R")) {
                            sizeObject.put("SizeID", 3);
                            sizeObject.put("Orientation", 2);
                            break;
                        } else {
                            sizeObject.put("SizeID", 3);
                            sizeObject.put("Orientation", 1);
                            break;
                        }
                    case "STMTR":
                        sizeObject.put("SizeID", 60);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "STMT":
                        if (sizeList.contains("STMT") && sizeList.contains("STMTR")) {
                            sizeObject.put("SizeID", 60);
                            sizeObject.put("Orientation", 2);
                            break;
                        } else {
                            sizeObject.put("SizeID", 60);
                            sizeObject.put("Orientation", 1);
                            break;
                        }
                    case "LETTER":
                        if (sizeList.contains("LETTER") && sizeList.contains("LETTERR")) {
                            sizeObject.put("SizeID", 13);
                            sizeObject.put("Orientation", 2);
                            break;
                        } else {
                            sizeObject.put("SizeID", 13);
                            sizeObject.put("Orientation", 1);
                            break;
                        }
                    // "LETTERR" always gives 13/1, matching the other rotated names.
                    case "LETTERR":
                        sizeObject.put("SizeID", 13);
                        sizeObject.put("Orientation", 1);
                        break;
                }
            }
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(this, "createFaxScanSizeParam", e.getMessage());
        }
        return sizeObject;
    }

    /**
     * Builds a ScanToEmail command from scan settings, the file format and the "To" addresses.
     * JSON errors are rethrown so that createRequestData returns null.
     */
    public final JSONObject createSendRequest() throws JSONException {
        SendJob sendJob = (SendJob) this.job;
        new JSONObject();
        try {
            JSONObject scanCommon = new JSONObject();
            scanCommon.put("scanFeeder", 7);
            // "AUTO" gives 6 and "VIRTICAL", as spelled in the job value, gives 7. Any other
            // direction omits scanOrientation.
            String originalImagesDirection = sendJob.originalImagesDirection;
            switch (originalImagesDirection) {
                case "AUTO":
                    scanCommon.put("scanOrientation", 6);
                    break;
                case "VIRTICAL":
                    scanCommon.put("scanOrientation", 7);
                    break;
            }
            scanCommon.put("scanSize", createSendScanSize(sendJob));
            String color = sendJob.color;
            // Only "GRAY_SCALE" and "FULL_COLOR" are mapped, so "BLACK_AND_WHITE" adds no
            // scanColorMode here.
            switch (color.hashCode()) {
                case -1454481330:
                    if (color.equals("GRAY_SCALE")) {
                        scanCommon.put("scanColorMode", 2);
                        break;
                    }
                    break;
                case 938626451:
                    if (color.equals("FULL_COLOR")) {
                        scanCommon.put("scanColorMode", 1);
                        break;
                    }
                    break;
            }
            String twoSideOriginalType = sendJob.twoSideOriginalType;
            // Same codes as the other builders, but a plain string switch is used, so a null value
            // throws NullPointerException.
            switch (twoSideOriginalType) {
                case "ORIGINAL_BOOK_TYPE":
                    scanCommon.put("scanMssType", 4);
                    break;
                case "ORIGINAL_CALENDAR_TYPE":
                    scanCommon.put("scanMssType", 6);
                    break;
                case "NONE":
                    scanCommon.put("scanMssType", 2);
                    break;
            }
            // Fixed at 4 for sends, whereas copy derives it from the default device and fax
            // derives it from the message.
            scanCommon.put("scanImageMode", 4);
            JSONObject fileFormatObject = new JSONObject();
            String fileFormat = sendJob.fileFormat;
            // Each format sets a compressType and format pair, for example "MPAF_OCR" gives 13 and
            // 203. An unknown format leaves an empty fileFormat object that is still added.
            switch (fileFormat) {
                case "MPDF_OCR":
                    fileFormatObject.put("compressType", 1);
                    fileFormatObject.put("format", 202);
                    break;
                case "MPDF_PDF":
                    fileFormatObject.put("compressType", 1);
                    fileFormatObject.put("format", 128);
                    break;
                case "MPAF_OCR":
                    fileFormatObject.put("compressType", 13);
                    fileFormatObject.put("format", 203);
                    break;
                case "MPAF":
                    fileFormatObject.put("compressType", 13);
                    fileFormatObject.put("format", 201);
                    break;
                case "JPEG":
                    fileFormatObject.put("compressType", 1);
                    fileFormatObject.put("format", 133);
                    break;
            }
            scanCommon.put("fileFormat", fileFormatObject);
            JSONObject emailObject = new JSONObject();
            JSONArray toArray = new JSONArray();
            // A null images array sends an empty TO list. Each entry's addressSetting must be
            // non-null because equals is called on it.
            if (sendJob.images != null) {
                // only "To" recipients are sent
                for (int index = 0; index < sendJob.images.length; index++) {
                    String addressSetting = sendJob.images[index].addressSetting;
                    if (addressSetting.equals("ADDRESS_TYPE_TO")) {
                        toArray.put(sendJob.images[index].address);
                    }
                }
            }
            emailObject.put("TO", toArray);
            // org.json's put with a null value removes the key, so a null body or subject is left
            // out of the email object.
            emailObject.put("Text", sendJob.body);
            emailObject.put("Subject", sendJob.subject);
            JSONObject scanParam = new JSONObject();
            scanParam.put("scanCommon", scanCommon);
            scanParam.put("ScanToEmail", emailObject);
            JSONObject jobObject = new JSONObject();
            jobObject.put("jobType", "ScanToEmail");
            jobObject.put("scanParam", scanParam);
            JSONArray jobArray = new JSONArray();
            jobArray.put(jobObject);
            return FenvoriaCommandUtil.buildCommand("startJob", jobArray);
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(this, "createSendRequestData", e.getMessage());
            throw e;
        }
    }

    @NonNull
    public final JSONObject createSendScanSize(@NonNull SendJob sendJob) {
        JSONObject sizeObject = new JSONObject();
        try {
            // For example, options containing "A4" and "A4R" make "A4" give 2/2, while options
            // with only "A4" give 2/1.
            ArrayList sizeList = this.job.options;
            String documentSize = sendJob.documentSize;
            if (documentSize.equals("AUTO")) {
                sizeObject.put("SizeID", 65533);
            } else {
                String manualDocumentSize = sendJob.manualDocumentSize;
                switch (manualDocumentSize) {
                    case "A5R":
                        sizeObject.put("SizeID", 3);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "B4":
                        sizeObject.put("SizeID", 6);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "LETTERR":
                        sizeObject.put("SizeID", 13);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "A4R":
                        sizeObject.put("SizeID", 2);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "A6":
                        sizeObject.put("SizeID", 4);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "B5R":
                        sizeObject.put("SizeID", 7);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "LEGAL":
                        sizeObject.put("SizeID", 12);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "LETTER":
                        if (sizeList.contains("LETTER") && sizeList.contains("LETTERR")) {
                            sizeObject.put("SizeID", 13);
                            sizeObject.put("Orientation", 2);
                            break;
                        } else {
                            sizeObject.put("SizeID", 13);
                            sizeObject.put("Orientation", 1);
                            break;
                        }
                    case "A3":
                        sizeObject.put("SizeID", 1);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "B5":
                        if (sizeList.contains("B5") && sizeList.contains("B5R")) {
                            sizeObject.put("SizeID", 7);
                            sizeObject.put("Orientation", 2);
                            break;
                        } else {
                            sizeObject.put("SizeID", 7);
                            sizeObject.put("Orientation", 1);
                            break;
                        }
                    case "A5":
                        if (sizeList.contains("A5") && sizeList.contains("A5R")) {
                            sizeObject.put("SizeID", 3);
                            sizeObject.put("Orientation", 2);
                            break;
                        } else {
                            sizeObject.put("SizeID", 3);
                            sizeObject.put("Orientation", 1);
                            break;
                        }
                    case "A4":
                        if (sizeList.contains("A4") && sizeList.contains("A4R")) {
                            sizeObject.put("SizeID", 2);
                            sizeObject.put("Orientation", 2);
                            break;
                        } else {
                            sizeObject.put("SizeID", 2);
                            sizeObject.put("Orientation", 1);
                            break;
                        }
                    case "STMT":
                        if (sizeList.contains("STMT") && sizeList.contains("STMTR")) {
                            sizeObject.put("SizeID", 60);
                            sizeObject.put("Orientation", 2);
                            break;
                        } else {
                            sizeObject.put("SizeID", 60);
                            sizeObject.put("Orientation", 1);
                            break;
                        }
                    case "STMTR":
                        sizeObject.put("SizeID", 60);
                        sizeObject.put("Orientation", 1);
                        break;
                    case "SIZE1117":
                        sizeObject.put("SizeID", 11);
                        sizeObject.put("Orientation", 1);
                        break;
                }
            }
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(this, "createSendScanSizeParam", e.getMessage());
        }
        return sizeObject;
    }

    @Override
    public final void run() {
        // super.run() performs the exchange, which calls the header, body and response methods
        // above, before anything is reported.
        super.run();
        Throwable th = this.error;
        if (th != null) {
            // Any error recorded by the base request replaces the detail analyzeResponse set,
            // using the key from mapExceptionToErrorKey.
            this.errorDetail = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(th);
        }
        // With no listener, or a hub whose controller is null, the outcome is only left in the
        // fields.
        if (this.listener != null) {
            CNMLACmnLog.outObjectInfo(3, this, "appolonPerformFenvoriaOperationFinishNotify", "StatusCode = " + this.statusCode + ", ErrorDetail = " + this.errorDetail);
            ResultListener resultListener = this.listener;
            String detail = this.errorDetail;
            FenvoriaPinHandler controller = ((JobCallbackHub) resultListener).fenvoriaJobController;
            if (controller != null) {
                PrintJob printJob = this.job;
                // A null detail dispatches a success event. A non-null detail goes to
                // sendFailure with the same job.
                if (detail == null) {
                    PerformFenvoriaJobCommand event = new PerformFenvoriaJobCommand(true, printJob, null);
                    controller.sink.onSuccess(event);
                } else {
                    controller.sendFailure(detail, printJob);
                }
            }
        }
    }

    public final void parseJobResponse(String str) throws JSONException {
        PrintJob printJob = this.job;
        try {
            JSONObject rootObject = new JSONObject(str);
            CNMLACmnLog.outObjectInfo(3, this, "jsonParse", "rootObject = " + rootObject);
            // The reply must have at least two entries, and the one at index 1 must carry a
            // replyParam array. Otherwise getJSONArray or getJSONObject throws and the detail
            // becomes "analyzeResponseFailed".
            JSONObject replyParam = rootObject.getJSONArray("reply").getJSONObject(1).getJSONArray("replyParam").getJSONObject(0);
            // A result other than "success" sets the detail and leaves jobNumber and the job state
            // unchanged.
            if (!replyParam.getString("commandResult").equals("success")) {
                this.errorDetail = "commandFailure";
                return;
            }
            // jobID is stored before the state change, so the job number is already set once the
            // new state is in place.
            printJob.jobNumber = replyParam.getString("jobID");
            // A true triggerEnable moves the job to WAITING_NEXT_ACTION. A false one marks it
            // FINISHED_PERFORM_FENVORIA.
            if (replyParam.getBoolean("triggerEnable")) {
                printJob.setJobState(JobProcessState.WAITING_NEXT_ACTION);
            } else {
                printJob.setJobState(JobProcessState.FINISHED_PERFORM_FENVORIA);
            }
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(this, "jsonParse", e.getMessage());
            // Rethrown to analyzeResponse, which records "analyzeResponseFailed" and still stores
            // the 200 status.
            throw e;
        }
    }
}
