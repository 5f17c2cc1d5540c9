package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCorrespondPaperSize;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInputbinInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

/**
 * CLSSユーティリティ (用紙サイズ、機種ごとの対応機能、ステータスの解釈).
 * <p>
 * 判定はネイティブのCLSSライブラリが行う。例外を宣言しない判定は、ライブラリを使えない場合に
 * 非対応 (false / null) を返す。
 */
public final class CLSSUtility {

    private static final String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    /**
     * EID (プリンター情報ページ) の接続先.
     */
    public static final class EidBaseUrl {
        /** 接続先のURL (なければ null). */
        public String baseUrl;
    }

    private CLSSUtility() {
    }

    private static native int WrapperGetPaperOutwardSizeWidth(int paperSizeId);

    public static int getPaperOutwardSizeWidth(int paperSizeId) throws CLSS_Exception {
        try {
            return WrapperGetPaperOutwardSizeWidth(paperSizeId);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native int WrapperGetPaperOutwardSizeHeight(int paperSizeId);

    public static int getPaperOutwardSizeHeight(int paperSizeId) throws CLSS_Exception {
        try {
            return WrapperGetPaperOutwardSizeHeight(paperSizeId);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native CLSSCorrespondPaperSize WrapperGetCorrespondPaperSize(int dpi, int width, int height);

    public static CLSSCorrespondPaperSize getCorrespondPaperSize(int dpi, int width, int height) throws CLSS_Exception {
        try {
            return WrapperGetCorrespondPaperSize(dpi, width, height);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native boolean WrapperCLSSIsOnlySupportedScanSizeUnderA5ForBookPrinter(String modelName);

    public static boolean CLSSIsOnlySupportedScanSizeUnderA5ForBookPrinter(String modelName) {
        try {
            return WrapperCLSSIsOnlySupportedScanSizeUnderA5ForBookPrinter(modelName);
        } catch (UnsatisfiedLinkError err) {
            return false;
        }
    }

    private static native boolean WrapperIsSamesizeConfigSupportPrinter(String modelName);

    public static boolean isSamesizeConfigSupportPrinter(String modelName) {
        try {
            return WrapperIsSamesizeConfigSupportPrinter(modelName);
        } catch (UnsatisfiedLinkError err) {
            return false;
        }
    }

    private static native boolean WrapperIsImagePrografPrinter(String modelName);

    public static boolean isImagePrografPrinter(String modelName) throws CLSS_Exception {
        try {
            return WrapperIsImagePrografPrinter(modelName);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native boolean WrapperIsSupportCablelessSetup(String modelName);

    public static boolean isSupportCablelessSetup(String modelName) throws CLSS_Exception {
        try {
            return WrapperIsSupportCablelessSetup(modelName);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native boolean WrapperIsSupportDirectCablelessSetup(String modelName);

    public static boolean isSupportDirectCablelessSetup(String modelName) throws CLSS_Exception {
        try {
            return WrapperIsSupportDirectCablelessSetup(modelName);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native boolean WrapperIsSupportJpegDirect(String modelName);

    public static boolean isSupportJpegDirect(String modelName) throws CLSS_Exception {
        try {
            return WrapperIsSupportJpegDirect(modelName);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native boolean WrapperIsSupportSupportDlp(String modelName);

    public static boolean isSupportSupportDlp(String modelName) throws CLSS_Exception {
        try {
            return WrapperIsSupportSupportDlp(modelName);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native boolean WrapperIsSupportCreativePark(String modelName);

    public static boolean isSupportCreativePark(String modelName) throws CLSS_Exception {
        try {
            return WrapperIsSupportCreativePark(modelName);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native boolean WrapperIsSupportEppE(String modelName);

    public static boolean isSupportEppE(String modelName) throws CLSS_Exception {
        try {
            return WrapperIsSupportEppE(modelName);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native boolean WrapperIsSupportAtelier(String modelName, int pdrId);

    public static boolean isSupportAtelier(String modelName, int pdrId) throws CLSS_Exception {
        try {
            return WrapperIsSupportAtelier(modelName, pdrId);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native int WrapperGetAtelierRequestVersionInfo(String modelName, int pdrId);

    public static int getAtelierRequestVersionInfo(String modelName, int pdrId) throws CLSS_Exception {
        try {
            return WrapperGetAtelierRequestVersionInfo(modelName, pdrId);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native boolean WrapperIsRenneRiaNavigationSupportPrinter(String modelName);

    public static boolean IsRenneRiaNavigationSupportPrinter(String modelName) {
        try {
            return WrapperIsRenneRiaNavigationSupportPrinter(modelName);
        } catch (UnsatisfiedLinkError err) {
            return false;
        }
    }

    private static native boolean WrapperCLSSIsSupportedEidLargeFormatPrinter(String modelName);

    public static boolean CLSSIsSupportedEidLargeFormatPrinter(String modelName) {
        try {
            return WrapperCLSSIsSupportedEidLargeFormatPrinter(modelName);
        } catch (UnsatisfiedLinkError err) {
            return false;
        }
    }

    private static native boolean WrapperCLSSIsSupportedEidAndArsLargeFormatPrinter(String modelName);

    public static boolean CLSSIsSupportedEidAndArsLargeFormatPrinter(String modelName) {
        try {
            return WrapperCLSSIsSupportedEidAndArsLargeFormatPrinter(modelName);
        } catch (UnsatisfiedLinkError err) {
            return false;
        }
    }

    private static native int WrapperHasPLI(String deviceId);

    public static int hasPLI(String deviceId) throws CLSS_Exception {
        try {
            return WrapperHasPLI(deviceId);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native int WrapperHasIVEC(String deviceId);

    public static int hasIVEC(String deviceId) throws CLSS_Exception {
        try {
            return WrapperHasIVEC(deviceId);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native int WrapperCLSSCheckCartridgeErrCode(CLSSStatusResponsePrint status);

    public static int CLSSCheckCartridgeErrCode(CLSSStatusResponsePrint status) throws CLSS_Exception {
        try {
            return WrapperCLSSCheckCartridgeErrCode(status);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native String WrapperCLSSReplaceRedirectUrl(String xmlStatusDevice);

    public static String CLSSReplaceRedirectUrl(String xmlStatusDevice) {
        try {
            return WrapperCLSSReplaceRedirectUrl(xmlStatusDevice);
        } catch (UnsatisfiedLinkError err) {
            return null;
        }
    }

    private static native EidBaseUrl WrapperCLSSGetEidBaseUrl(String xmlStatusDevice);

    public static EidBaseUrl CLSSGetEidBaseUrl(String xmlStatusDevice) {
        try {
            return WrapperCLSSGetEidBaseUrl(xmlStatusDevice);
        } catch (UnsatisfiedLinkError err) {
            return new EidBaseUrl();
        }
    }

    private static native CLSSPrintSettingsInfo WrapperGetAutoPrintSettings(int mode, String xmlCapPrint, String xmlStatusPrint, CLSSPrintSettingsInfo settings);

    /**
     * 自動設定モードとプリンターの能力・ステータスから印刷設定を求める. settings の 65535 の項目が求める対象.
     */
    public static CLSSPrintSettingsInfo getAutoPrintSettings(int mode, String xmlCapPrint, String xmlStatusPrint, CLSSPrintSettingsInfo settings) throws CLSS_Exception {
        try {
            return WrapperGetAutoPrintSettings(mode, xmlCapPrint, xmlStatusPrint, settings);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public static CLSSPrintSettingsInfo getAutoPrintSettings(int mode, String xmlCapPrint, String xmlStatusPrint) throws CLSS_Exception {
        return getAutoPrintSettings(mode, xmlCapPrint, xmlStatusPrint, null);
    }

    private static native CLSSPrintSettingsInfo WrapperGetAutoPrintSettingsFromValues(int mode, int copies, int media, int value, String xmlCapPrint);

    public static CLSSPrintSettingsInfo getAutoPrintSettings(int mode, int copies, int media, int value, String xmlCapPrint) throws CLSS_Exception {
        try {
            return WrapperGetAutoPrintSettingsFromValues(mode, copies, media, value, xmlCapPrint);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    private static native int WrapperGetTray(CLSSPrintSettingsInfo settings);

    /**
     * 印刷設定が使うトレイ (1, 2, 3; それ以外はその他).
     */
    public static int getTray(CLSSPrintSettingsInfo settings) throws CLSS_Exception {
        try {
            return WrapperGetTray(settings);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    /**
     * 給紙部IDに一致する要素の添字. 無いときは 65535.
     */
    public static int CLSSSearchInputbinInfoIndexByInputbinId(CLSSInputbinInfo[] bins, int inputbinId) {
        for (int i = 0; bins != null && i < bins.length; i++) {
            if (bins[i].inputbinid == inputbinId) return i;
        }
        return 65535;
    }

    /**
     * 給紙部IDを給紙部の値に変換する. 無いときは 65535.
     */
    public static int CLSSConvertInputbinId2Inputbin(CLSSInputbinInfo[] bins, int inputbinId) {
        int index = CLSSSearchInputbinInfoIndexByInputbinId(bins, inputbinId);
        return index == 65535 ? 65535 : bins[index].inputbin;
    }

    /**
     * 給紙部の値を給紙部IDに変換する. 無いときは 65535.
     */
    public static int CLSSConvertInputbin2InputbinId(CLSSInputbinInfo[] bins, int inputbin) {
        for (int i = 0; bins != null && i < bins.length; i++) {
            if (bins[i].inputbin == inputbin) return bins[i].inputbinid;
        }
        return 65535;
    }
}
