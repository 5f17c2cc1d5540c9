/*
 * Maps fax job document-size keys to the display values offered as scan options. Being a
 * LinkedHashMap, it keeps insertion order, which ScanSettings2 relies on: getOptions lists the
 * values in this order and selectOption picks by the same index.
 */
package app.print2;

import java.util.LinkedHashMap;

public final class DocumentSizeMap extends LinkedHashMap<String, String> {
    public DocumentSizeMap() {
        // NONE stands for the automatic size; applyChanges turns a NONE key back into documentSize
        // AUTO.
        this.put("NONE", "scanSetting_Auto");
        this.put("A4", "SIZE_A4_PORTRAIT");
        this.put("A4R", "SIZE_A4R_PORTRAIT");
        this.put("A3", "SIZE_A3_PORTRAIT");
        this.put("A5", "SIZE_A5_PORTRAIT");
        this.put("A5R", "SIZE_A5R_PORTRAIT");
        this.put("B4", "SIZE_B4_PORTRAIT");
        this.put("B5", "SIZE_B5_PORTRAIT");
        this.put("B5R", "SIZE_B5R_PORTRAIT");
        this.put("A6", "SIZE_A6_PORTRAIT");
        this.put("LETTER", "SIZE_LETTER_PORTRAIT");
        this.put("LETTERR", "SIZE_LTRR_PORTRAIT");
        this.put("LEGAL", "SIZE_LEGAL_PORTRAIT");
        this.put("SIZE1117", "SIZE_11X17_PORTRAIT");
        this.put("STMT", "SIZE_STMT_PORTRAIT");
        this.put("STMTR", "SIZE_STMTR_PORTRAIT");
    }
}
