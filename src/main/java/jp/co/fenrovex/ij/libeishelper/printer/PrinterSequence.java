/*
 * Java side of the printer calls. Native methods fetch printer info and IDs, write agreement
 * settings and run a connectivity test, and the instance wrappers turn their CED result codes into
 * EISPrinterErrorException with a detailed code per operation. requestGetPrinterInfo and
 * setServiceAgreementConnect throw on every non-zero code. requestGetPrinterId throws on only four
 * codes and returns the rest. getConnectivityRes reads the two-element array filled by the native
 * test and maps it through PrinterConsts.ConnectivityError.
 */
package jp.co.fenrovex.ij.libeishelper.printer;

import jp.co.fenrovex.ij.libeishelper.EisHelper;
import jp.co.fenrovex.ij.libeishelper.tools.EISPrinterErrorException;

public class PrinterSequence {

    /**
     * Result of getPrinterId. errorCode holds a PrinterConsts CED code that requestGetPrinterId
     * checks.
     */
    public static class PrinterIdObject{
        public final String printerId;
        public final String tempPrinterId;
        public final int errorCode;

        public PrinterIdObject(String printerId, String tempPrinterId, int errorCode) {
            this.printerId = printerId;
            this.tempPrinterId = tempPrinterId;
            this.errorCode = errorCode;
        }
    }

    /**
     * Result of getPrinterInfo. The Boolean fields are boxed from the constructor's boolean
     * parameters, so an object built here never has them null.
     */
    public static class PrinterInfoObject{
        public final String serialNumber;
        public final String macAddress;
        public final String modelName;
        public final String prnregion;
        public final Boolean isSupportIkkyu;
        public final int webServiceAgreement;
        public final Boolean isSupportWebServiceAgreement;
        public final int ikkyuType;
        public final int errorCode;

        public PrinterInfoObject(String serialNumber, String macAddress, String modelName, String prnregion, boolean isSupportIkkyu,
                                 int webServiceAgreement, boolean isSupportWebServiceAgreement, int ikkyuType, int errorCode) {

            this.serialNumber = serialNumber;
            this.macAddress = macAddress;
            this.modelName = modelName;
            this.prnregion = prnregion;
            this.isSupportIkkyu = isSupportIkkyu;
            this.webServiceAgreement = webServiceAgreement;
            this.isSupportWebServiceAgreement = isSupportWebServiceAgreement;
            this.ikkyuType = ikkyuType;
            this.errorCode = errorCode;
        }
    }

    /**
     * Native entry points. Each result carries a CED code that the wrappers below map to
     * exceptions.
     */
    public native PrinterInfoObject getPrinterInfo(String usblpname);
    public native PrinterIdObject getPrinterId(String printerIdServerDomain,
                                                String clientId, String key, String macAddress);
    public native int setServiceAgreement(String usblpname);
    public native int setPurposeAgreement(String usblpname, boolean isAnalysisAgreed, int privacyPolicyVersion);
    /**
     * Fills result in place; getConnectivityRes reads index 0 as a CED code and index 1 as a
     * 200-series connectivity code.
     */
    public native void getConnectivityTestResult(String usblpname, int[] result);

    /**
     * エラーコードからCEDのエラーかを判断する.
     * @param errorCode エラーコード
     * @return True:CEDエラー
     */
    public static boolean isPrinterError(int errorCode){

    	// Only these four codes count: communication 5, busy 8, backend timeout 10 and power off
    	// 11. Any other value, such as 2 for an internal error, gives false.
    	int errCodes[] = new int[]{
    		PrinterConsts.CED_PRINTER_BUSY_ERROR,
    		PrinterConsts.CED_BACKEND_TIMEOUT_ERROR,
    		PrinterConsts.CED_OFF_POWER_ERROR,
    		PrinterConsts.CED_COMMUNICATION_ERROR
    	};

        for (int errCode : errCodes) {
            if ( errCode == errorCode)
            {
                return true;
            }
        }

    	return false;
    }

    /**
     * インターネット接続
     * @param usblpname プリンタを指すID
     * @return ConnectivityError
     */
    public PrinterConsts.ConnectivityError getConnectivityRes( String usblpname ){

        // Needs two elements because both indexes are read after the native call.
        int[] result = new int[2];
        getConnectivityTestResult( usblpname, result );
        // For example, {0, 202} gives CF_SUCCESS, {0, 201} gives RETRY and {5, 202} gives
        // PRINTER_ERROR. The returned constant's details hold only on this thread.
        PrinterConsts.ConnectivityError errorCode = PrinterConsts.ConnectivityError.getCode(
                PrinterConsts.PrinterConncectivityErrorCode.getCode( result[1] ), result[0] );
        return errorCode;
    }

    /**
     * プリンタIDを取得する.
     *
     * @param serverDomain サーバーのドメイン
     * @param clientID Client ID
     * @param key 鍵文字列
     * @param macAddress MACアドレス
     * @return プリンタID情報
     * @throws EISPrinterErrorException プリンター処理の失敗
     */
    public PrinterIdObject requestGetPrinterId(String serverDomain, String clientID, String key, String macAddress) throws EISPrinterErrorException {

        // Only the four CED codes checked below throw. Any other code, such as 1 or 2, comes back
        // inside the returned object for the caller to check.
        PrinterIdObject printerIdObject = getPrinterId(serverDomain, clientID, key, macAddress);

        // プリンターエラーの場合は例外
        if (printerIdObject.errorCode == PrinterConsts.CED_COMMUNICATION_ERROR) {
            throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_PRINTER_COMMUNICATION_ERROR);
        }
        if (printerIdObject.errorCode == PrinterConsts.CED_PRINTER_BUSY_ERROR) {
            throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_PRINTER_BUSY_ERROR);
        }
        if (printerIdObject.errorCode == PrinterConsts.CED_BACKEND_TIMEOUT_ERROR) {
            throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_PRINTER_BACKEND_TIMEOUT_ERROR);
        }
        if (printerIdObject.errorCode == PrinterConsts.CED_OFF_POWER_ERROR) {
            throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_PRINTER_OFF_POWER_ERROR);
        }

        return printerIdObject;
    }

    /**
     * プリンタ情報を取得する.
     *
     * @param macAddress プリンタを指すID
     * @return プリンタ情報
     * @throws EISPrinterErrorException プリンター処理の失敗
     */
    public PrinterInfoObject requestGetPrinterInfo(String macAddress) throws EISPrinterErrorException {

        PrinterInfoObject printerInfo = getPrinterInfo(macAddress);
        // Unlike requestGetPrinterId, every non-zero code throws here, so a returned object always
        // has errorCode 0.
        switch (printerInfo.errorCode) {
            case PrinterConsts.CED_NO_ERROR:
                break;
            case PrinterConsts.CED_COMMUNICATION_ERROR:
                // 通信異常
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_INFO_COMMUNICATION_ERROR);
            case PrinterConsts.CED_OFF_POWER_ERROR:
                // プリンター電源OFF
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_INFO_OFF_POWER_ERROR);
            case PrinterConsts.CED_PRINTER_BUSY_ERROR:
                // プリンターがビジー状態
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_INFO_BUSY_ERROR);
            case PrinterConsts.CED_INTERNAL_ERROR:
                // 内部エラー
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_INFO_INTERNAL_ERROR);
            // Reached by codes without their own case, such as -1, 1, 3 or 6.
            default:
                // その他エラー
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_INFO_OTHER_ERROR);
        }

        return printerInfo;
    }


    /**
     * 利用規約同意リクエスト.
     *
     * @param macAddress プリンタを指すID
     * @param isPurposeAgree 利用目的情報の同意を設定するか
     * @param abpInformation ABP情報
     * @return 処理結果コード
     * @throws EISPrinterErrorException プリンター処理の失敗
     */
    public int setServiceAgreementConnect(String macAddress, boolean isPurposeAgree, AbpInformation abpInformation) throws EISPrinterErrorException {
        int res;

        // isPurposeAgree picks the native call. True sends the ABP consent values through
        // setPurposeAgreement; false calls setServiceAgreement. A null abpInformation throws
        // before any native call.
        if (isPurposeAgree) {
            // AbpInfomationの確認
            if (abpInformation == null) {
                // nullが設定されている場合
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_SET_WEB_SERVICE_AGREEMENT_OTHER_ERROR);
            } else {
                res = setPurposeAgreement(macAddress,
                        abpInformation.getIsAnalysisAgreed(),
                        abpInformation.getPrivacyPolicyVersion());
            }
        } else {
            res = setServiceAgreement(macAddress);
        }

        // Same mapping as in requestGetPrinterInfo, but with agreement-specific detailed codes.
        switch (res) {
            case PrinterConsts.CED_NO_ERROR:
                break;
            case PrinterConsts.CED_COMMUNICATION_ERROR:
                // 通信異常
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_SET_WEB_SERVICE_AGREEMENT_COMMUNICATION_ERROR);
            case PrinterConsts.CED_OFF_POWER_ERROR:
                // プリンター電源OFF
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_SET_WEB_SERVICE_AGREEMENT_OFF_POWER_ERROR);
            case PrinterConsts.CED_PRINTER_BUSY_ERROR:
                // プリンターがビジー状態
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_SET_WEB_SERVICE_AGREEMENT_BUSY_ERROR);
            case PrinterConsts.CED_INTERNAL_ERROR:
                // 内部エラー
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_SET_WEB_SERVICE_AGREEMENT_INTERNAL_ERROR);
            default:
                // その他エラー
                throw new EISPrinterErrorException(EisHelper.DetailedCode.DC_SET_WEB_SERVICE_AGREEMENT_OTHER_ERROR);
        }

        // Reached only when res is CED_NO_ERROR, so the return value is always 0.
        return res;
     }
}
