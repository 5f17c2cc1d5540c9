package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInputbinInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSMediaInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

/**
 * CapabilityResponse (印刷サービス) の解析結果. 各メンバーは解析で設定される.
 */
public class CLSSCapabilityResponsePrint {

    /** 写真の画像処理情報. */
    public static class ImageProcessInfo {
        public int[] imagecorrection;
        public int[] sharpness;
    }

    /** フチなしはみ出し量の情報. */
    public static class BorderInfo {
        public int extension = 65535;
    }

    /** SetJobConfiguration で指定できる項目. */
    public static class JobCapabilityInfo {
        public int[] jobcopies;
    }

    public String xml = null;
    private String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    public CLSSMediaInfo[] mediainfo;
    public CLSSPaperSizeInfo[] sizeinfo;
    public CLSSInputbinInfo[] inputbininfo;
    public ImageProcessInfo imageProcessPhoto;
    public BorderInfo[] borderInfo;
    public JobCapabilityInfo setJobCapabilityInfo;

    public int[] availableMediaSettings;
    public int[] availableSizeSettings;
    public int[] availableDuplexSettings;
    public int[] availableBorderSettings;
    public int[] availableColorSettings;
    public int[] availableQualitySettings;
    public int[] availableInputBinSettings;
    public int[] availablePaperGapSettings;
    public int[] availableLoadMediaTypeSettings;
    public int[] availableMultiTrayTypeSettings;
    public int[] availableMultiTrayPosSettings;
    public int[] availableQualityDetailSettings;
    public int[] availableCustomPapertypeSettings;
    public int[] availablePrintPurposeSettings;
    public int[] availablePrintColorModeIntentSettings;
    public int[] availablePaperOrientSettings;
    public int[] availableRollfitSettings;
    public int[] availablePaperSaveSettings;
    public int[] availableGrayscaleThroughModeSettings;
    public int[] availableRotateSettings;
    public int[] availableFitPageSettings;
    public int[] availableRenderingResolutionSettings;
    public int[] availablePhotoImagecorrectionSettings;
    public int[] availablePhotoSharpnessSettings;
    public int[] availablePrintscalingSettings;
    public int[] availableBorderlessextensionSettings;
    public long[] availableSpotcolorFilterRange;
    public int[] marginWideRecommendPapertype;

    public boolean availableFitToPaper;
    public boolean isMinimalMarginPrinting;
    public boolean isDiscLabelPrint;
    public boolean media_detection;
    public boolean jpeg;
    public boolean jpegpage;
    public int nextpage = 65535;
    public int dvd_print_preparation = 65535;
    public int device_side_guide = 65535;
    public int support_datetime = 65535;
    public int host_environment = 65535;

    public native int WrapperCLSSParseCapabilityResponsePrint(String xml, int deviceType);
    public native int WrapperCLSSParseCapabilityResponsePrintHasHostApplication(String xml, int application);
    public native int WrapperCLSSParseCapabilityResponsePrintIsPrintableSettings(CLSSPrintSettingsInfo info, int type, String xml);

    /** The stored capability of a registered printer is read back into an empty one. */
    public CLSSCapabilityResponsePrint() {
    }

    /**
     * コンストラクタ<br>
     * @param xml レスポンス
     * @param deviceType 1 または 2 (JPEGダイレクト)
     * @throws CLSS_Exception
     */
    public CLSSCapabilityResponsePrint(String xml, int deviceType) throws CLSS_Exception {
        this.xml = xml;
        try {
            WrapperCLSSParseCapabilityResponsePrint(xml, deviceType);
        }
        catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
        catch (Exception ex) {
            throw new CLSS_Exception(ex.toString(), -3);
        }
    }

    /**
     * ホストアプリケーションの対応可否. 解析できないときは false.
     */
    public boolean hasHostApplication(int application, String xml) {
        try {
            return WrapperCLSSParseCapabilityResponsePrintHasHostApplication(xml, application) == 1;
        }
        catch (UnsatisfiedLinkError err) {
            return false;
        }
    }

    /**
     * 印刷設定の組み合わせが印刷可能か. 1 = 可能.
     */
    public int isPrintableSettings(CLSSPrintSettingsInfo info, int type, String xml) throws CLSS_Exception {
        try {
            return WrapperCLSSParseCapabilityResponsePrintIsPrintableSettings(info, type, xml);
        }
        catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }
}
