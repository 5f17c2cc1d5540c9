/*
 * Maps setting values to display labels: a static table, filled once when the class loads, links
 * each value string to a string resource id, and getLabel turns that id into text through the
 * application context. The keys match values the scan settings use, such as ADF, PDF or LongEdge
 * in ScanSettingsMap. Unknown keys and a missing context both give null, so callers must handle a
 * missing label.
 */
package app.scansettings;

import android.content.Context;

import java.util.HashMap;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class SettingLabels {
    public static final ResourceIdMap labelIds;

    static {
        ResourceIdMap resourceIdMap = new ResourceIdMap();
        labelIds = resourceIdMap;
        resourceIdMap.put("Auto", R.string.setting_labels_auto);
        resourceIdMap.put("ADF", R.string.setting_labels_adf);
        resourceIdMap.put("ADFDuplex", R.string.setting_labels_adf_duplex);
        resourceIdMap.put("Platen", R.string.setting_labels_platen);
        resourceIdMap.put("Color", R.string.setting_labels_color);
        resourceIdMap.put("AutoGrayScale", R.string.setting_labels_auto_gray_scale);
        resourceIdMap.put("AutoBinary", R.string.setting_labels_auto_binary);
        resourceIdMap.put("GrayScale", R.string.setting_labels_gray_scale);
        resourceIdMap.put("Binary", R.string.setting_labels_binary);
        // Resolutions are keyed by their decimal text, the form toStringList in ScanSettingsMap
        // produces from integers.
        resourceIdMap.put("150", R.string.setting_labels_150);
        resourceIdMap.put("300", R.string.setting_labels_300);
        resourceIdMap.put("600", R.string.setting_labels_600);
        // scanSetting_Auto reuses the plain Auto label, so both keys show identical text.
        resourceIdMap.put("scanSetting_Auto", R.string.setting_labels_auto);
        resourceIdMap.put("SIZE_A4_PORTRAIT", R.string.scan_labels_size_a4_portrait);
        // Landscape keys reuse the rotated-portrait labels: A4 landscape shows the A4R text, and
        // letter landscape below shows the LTRR text.
        resourceIdMap.put("SIZE_A4_LANDSCAPE", R.string.scan_labels_size_a4_r_portrait);
        resourceIdMap.put("SIZE_A4R_PORTRAIT", R.string.scan_labels_size_a4_r_portrait);
        resourceIdMap.put("SIZE_A3_PORTRAIT", R.string.scan_labels_size_a3_portrait);
        resourceIdMap.put("SIZE_A5_PORTRAIT", R.string.scan_labels_size_a5_portrait);
        resourceIdMap.put("SIZE_A5R_PORTRAIT", R.string.scan_labels_size_a5_r_portrait);
        resourceIdMap.put("SIZE_B4_PORTRAIT", R.string.scan_labels_size_b4_portrait);
        resourceIdMap.put("SIZE_B5_PORTRAIT", R.string.scan_labels_size_b5_portrait);
        resourceIdMap.put("SIZE_B5R_PORTRAIT", R.string.scan_labels_size_b5_r_portrait);
        resourceIdMap.put("SIZE_LETTER_PORTRAIT", R.string.scan_labels_size_letter_portrait);
        resourceIdMap.put("SIZE_LETTER_LANDSCAPE", R.string.scan_labels_size_ltrr_portrait);
        resourceIdMap.put("SIZE_LTRR_PORTRAIT", R.string.scan_labels_size_ltrr_portrait);
        resourceIdMap.put("SIZE_LEGAL_PORTRAIT", R.string.scan_labels_size_legal_portrait);
        resourceIdMap.put("SIZE_STMT_PORTRAIT", R.string.scan_labels_size_stmt_portrait);
        resourceIdMap.put("SIZE_STMTR_PORTRAIT", R.string.scan_labels_size_stmtr_portrait);
        resourceIdMap.put("SIZE_11X17_PORTRAIT", R.string.scan_labels_size_11_x17_portrait);
        resourceIdMap.put("PDF", R.string.setting_labels_pdf);
        resourceIdMap.put("JPEG", R.string.setting_labels_jpeg);
        resourceIdMap.put("TIFF", R.string.setting_labels_tiff);
        resourceIdMap.put("OOXMLPPTX", R.string.setting_labels_ooxmlpptx);
        resourceIdMap.put("OOXML_WORD", R.string.setting_labels_ooxml_word);
        resourceIdMap.put("Compact", R.string.setting_labels_compact);
        resourceIdMap.put("OCR", R.string.setting_labels_ocr);
        resourceIdMap.put("Encrypt", R.string.setting_labels_encrypt);
        resourceIdMap.put("String", R.string.setting_labels_string);
        resourceIdMap.put("Picture", R.string.setting_labels_picture);
        resourceIdMap.put("StrAndPict", R.string.setting_labels_str_and_pict);
        resourceIdMap.put("OneSideOfPaper", R.string.setting_labels_one_side_of_paper);
        resourceIdMap.put("LongEdge", R.string.setting_labels_long_edge);
        resourceIdMap.put("ShortEdge", R.string.setting_labels_short_edge);
        // Minus4 through Setting4 are nine step labels; a value outside these names has no label.
        resourceIdMap.put("Minus4", R.string.setting_labels_minus4);
        resourceIdMap.put("Minus3", R.string.setting_labels_minus3);
        resourceIdMap.put("Minus2", R.string.setting_labels_minus2);
        resourceIdMap.put("Minus1", R.string.setting_labels_minus1);
        resourceIdMap.put("Setting0", R.string.setting_labels_setting0);
        resourceIdMap.put("Setting1", R.string.setting_labels_setting1);
        resourceIdMap.put("Setting2", R.string.setting_labels_setting2);
        resourceIdMap.put("Setting3", R.string.setting_labels_setting3);
        resourceIdMap.put("Setting4", R.string.setting_labels_setting4);
    }

    public static String getLabel(String key) {
        // Labels need the application context; before it exists this returns null even for known
        // keys.
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return null;
        }
        // A null or unknown key finds no id and gives null; HashMap accepts a null key lookup, so
        // no exception is thrown.
        Integer resId = labelIds.get(key);
        if (resId != null) {
            // The text comes from the app resources, so it follows the device locale at call time.
            return context.getString(resId.intValue());
        }
        return null;
    }

    /**
     * Named subclass of HashMap from value string to resource id, adding no behaviour of its own.
     */
    public static final class ResourceIdMap extends HashMap<String, Integer> {
    }
}
