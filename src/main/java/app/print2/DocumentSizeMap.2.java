/*
 * Maps each job document-size key to its display value; ScanSettings3 treats the key NONE as
 * automatic size detection and gives the job AUTO mode for it.
 */
package app.print2;

import java.util.LinkedHashMap;

public final class DocumentSizeMap extends LinkedHashMap<String, String> {

    public DocumentSizeMap() {
        // Insertion order is kept, so this entry is index 0 for setOptionByIndex and comes first
        // in getOptionValues.
        put("NONE", "scanSetting_Auto");
        put("A4", "SIZE_A4_PORTRAIT");
        put("A4R", "SIZE_A4R_PORTRAIT");
        put("A3", "SIZE_A3_PORTRAIT");
        put("A5", "SIZE_A5_PORTRAIT");
        put("A5R", "SIZE_A5R_PORTRAIT");
        put("B4", "SIZE_B4_PORTRAIT");
        put("B5", "SIZE_B5_PORTRAIT");
        put("B5R", "SIZE_B5R_PORTRAIT");
        put("A6", "SIZE_A6_PORTRAIT");
        put("LETTER", "SIZE_LETTER_PORTRAIT");
        put("LETTERR", "SIZE_LTRR_PORTRAIT");
        put("LEGAL", "SIZE_LEGAL_PORTRAIT");
        put("SIZE1117", "SIZE_11X17_PORTRAIT");
        put("STMT", "SIZE_STMT_PORTRAIT");
        put("STMTR", "SIZE_STMTR_PORTRAIT");
    }
}
