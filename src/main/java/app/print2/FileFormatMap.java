/*
 * Maps each job file-format key to its display value; JPEG maps to itself.
 */
package app.print2;

import java.util.LinkedHashMap;

public final class FileFormatMap extends LinkedHashMap<String, String> {

    public FileFormatMap() {
        put("MPDF_PDF", "PDF");
        put("MPAF", "PDF_COMPACT");
        put("MPDF_OCR", "PDF_OCR");
        put("MPAF_OCR", "PDF_COMPACT_OCR");
        put("JPEG", "JPEG");
    }
}
