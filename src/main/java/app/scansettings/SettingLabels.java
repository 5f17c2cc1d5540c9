package app.scansettings;

import android.content.Context;

import java.util.HashMap;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * Maps setting values to string resource ids for display, and the literal ids must match the app's
 * string resources. Several keys share one id, such as Auto and scanSetting_Auto, or
 * SIZE_A4_LANDSCAPE and SIZE_A4R_PORTRAIT.
 */
public final class SettingLabels {
    public static final ResourceIdMap labelIds;

    static {
        ResourceIdMap resourceIdMap = new ResourceIdMap();
        labelIds = resourceIdMap;
        resourceIdMap.put("Auto", 2131887752);
        resourceIdMap.put("ADF", 2131887750);
        resourceIdMap.put("ADFDuplex", 2131887751);
        resourceIdMap.put("Platen", 2131887794);
        resourceIdMap.put("Color", 2131887760);
        resourceIdMap.put("AutoGrayScale", 2131887755);
        resourceIdMap.put("AutoBinary", 2131887753);
        resourceIdMap.put("GrayScale", 2131887774);
        resourceIdMap.put("Binary", 2131887756);
        // Resolution keys are the decimal strings made by ScanSettingsMap.toStringList.
        resourceIdMap.put("150", 2131887737);
        resourceIdMap.put("300", 2131887741);
        resourceIdMap.put("600", 2131887743);
        resourceIdMap.put("scanSetting_Auto", 2131887752);
        resourceIdMap.put("SIZE_A4_PORTRAIT", 2131886155);
        resourceIdMap.put("SIZE_A4_LANDSCAPE", 2131886154);
        resourceIdMap.put("SIZE_A4R_PORTRAIT", 2131886154);
        resourceIdMap.put("SIZE_A3_PORTRAIT", 2131886153);
        resourceIdMap.put("SIZE_A5_PORTRAIT", 2131886157);
        resourceIdMap.put("SIZE_A5R_PORTRAIT", 2131886156);
        resourceIdMap.put("SIZE_B4_PORTRAIT", 2131886160);
        resourceIdMap.put("SIZE_B5_PORTRAIT", 2131886162);
        resourceIdMap.put("SIZE_B5R_PORTRAIT", 2131886161);
        resourceIdMap.put("SIZE_LETTER_PORTRAIT", 2131886164);
        resourceIdMap.put("SIZE_LETTER_LANDSCAPE", 2131886165);
        resourceIdMap.put("SIZE_LTRR_PORTRAIT", 2131886165);
        resourceIdMap.put("SIZE_LEGAL_PORTRAIT", 2131886163);
        resourceIdMap.put("SIZE_STMT_PORTRAIT", 2131886167);
        resourceIdMap.put("SIZE_STMTR_PORTRAIT", 2131886166);
        resourceIdMap.put("SIZE_11X17_PORTRAIT", 2131886152);
        resourceIdMap.put("PDF", 2131887787);
        resourceIdMap.put("JPEG", 2131887776);
        resourceIdMap.put("TIFF", 2131887798);
        resourceIdMap.put("OOXMLPPTX", 2131887783);
        resourceIdMap.put("OOXML_WORD", 2131887784);
        resourceIdMap.put("Compact", 2131887762);
        resourceIdMap.put("OCR", 2131887781);
        resourceIdMap.put("Encrypt", 2131887769);
        resourceIdMap.put("String", 2131887797);
        resourceIdMap.put("Picture", 2131887793);
        resourceIdMap.put("StrAndPict", 2131887803);
        resourceIdMap.put("OneSideOfPaper", 2131887786);
        resourceIdMap.put("LongEdge", 2131887801);
        resourceIdMap.put("ShortEdge", 2131887802);
        resourceIdMap.put("Minus4", 2131887780);
        resourceIdMap.put("Minus3", 2131887779);
        resourceIdMap.put("Minus2", 2131887778);
        resourceIdMap.put("Minus1", 2131887777);
        resourceIdMap.put("Setting0", 2131887745);
        resourceIdMap.put("Setting1", 2131887746);
        resourceIdMap.put("Setting2", 2131887747);
        resourceIdMap.put("Setting3", 2131887748);
        resourceIdMap.put("Setting4", 2131887749);
    }

    /**
     * Returns null when there is no application context or the key is unmapped. Keys are case
     * sensitive.
     */
    public static String getLabel(String key) {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return null;
        }
        Integer resId = labelIds.get(key);
        if (resId != null) {
            return context.getString(resId.intValue());
        }
        return null;
    }

    public static final class ResourceIdMap extends HashMap<String, Integer> {
    }
}
