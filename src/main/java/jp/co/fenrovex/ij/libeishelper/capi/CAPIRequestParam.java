/*
 * Holds the device and library details for one registration request, and derives two status
 * strings from the printer-ID result code at construction. serverStatus is computed first because
 * createSTS reads that field; every field is final, so both are then fixed. CAPIRequest reads
 * these values into the XML body, and CAPIRequestURL reads them into the redirect query.
 */
package jp.co.fenrovex.ij.libeishelper.capi;

import android.os.Build;

import jp.co.fenrovex.ij.libeishelper.printer.PrinterConsts;
import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;

public class CAPIRequestParam {
    private final String modelId;
    private final String deviceRegion;
    private final String serialNo;
    private final String serverStatus;
    private final String tmpPrinterId;
    private final String printerId;
    private final String libVersion;
    private final String sts;
    private final String cpisRedirectParam;
    /**
     * Result code meaning there is no printer-ID result; it empties both the server status and the
     * STS.
     */
    public static final int PRINTERID_RESULTCODE_NA = -99;

    public CAPIRequestParam(String modelId,
                            String serialNo,
                            String deviceRegion,
                            int setPrinterIdResultCode,
                            String tmpPrinterId,
                            String printerId,
                            String libVersion,
                            PrinterConsts.ConnectivityError connectivityError,
                            String cpisRedirectParam) {
        this.modelId = modelId;
        this.serialNo = serialNo;
        this.deviceRegion = deviceRegion;
        // Must stay ahead of the createSTS call below, which reads this.serverStatus.
        this.serverStatus = createServerStatus(setPrinterIdResultCode);
        this.tmpPrinterId = tmpPrinterId;
        this.printerId = printerId;
        this.libVersion = libVersion;
        this.sts = createSTS(connectivityError, setPrinterIdResultCode);
        this.cpisRedirectParam = cpisRedirectParam;
    }

    /**
     * Maps result code 9 to "NO_INTERNET" and any code other than 0 or PRINTERID_RESULTCODE_NA to
     * "ERROR"; for example, code 5 gives "ERROR".
     */
    private static String createServerStatus(int setPrinterIdResultCode) {
        switch (setPrinterIdResultCode) {
            case PRINTERID_RESULTCODE_NA:
                return "";
            case 9:
                return "NO_INTERNET";
            case 0:
                return "";
            default:
                return "ERROR";
        }
    }

    public String createSTS(PrinterConsts.ConnectivityError connectivityError, int setPrinterIdResultCode) {
        if (setPrinterIdResultCode == PRINTERID_RESULTCODE_NA) {
            return "";
        }

        // On success the STS is the server status after an underscore, so result code 9 gives
        // "_NO_INTERNET". With result 0 the status is empty, and so is the STS.
        if (connectivityError == PrinterConsts.ConnectivityError.CF_SUCCESS) {
            if (CommonUtil.isNullOrEmpty(serverStatus)) {
                return "";
            }
            return "_" + serverStatus;
        } else {
            // connectivityError must be non-null unless the result code is
            // PRINTERID_RESULTCODE_NA, because a null value reaches this call.
            String prefix = connectivityError.getSTSSuffix();
            if (CommonUtil.isNullOrEmpty(prefix)) {
                return "";
            }
            return "" + prefix;
        }
    }

    public String getModelId() {
        return modelId;
    }

    public String getDeviceRegion() {
        return deviceRegion;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public String getTmpPrinterId() {
        return tmpPrinterId;
    }

    public String getPrinterId() {
        return printerId;
    }

    public String getLibVersion() {
        return libVersion;
    }

    public String getSts() {
        return sts;
    }

    public String getCPISRedirectParam() {
        return cpisRedirectParam;
    }

    /**
     * Combines the library version with the Android release; CAPIRequest sends it both as the
     * User-Agent header and inside the body.
     */
    public String getUserAgent() {
        return "EISRegistration/" + libVersion + "" + Build.VERSION.RELEASE + ")";
    }

}
