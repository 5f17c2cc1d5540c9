package printer;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterMarker;
import prefs.PrefKey;

/**
 * Print settings of a large-format printer, one set for images and one for documents, stored as
 * ints under the prefix of the printer field that holds them.
 */
public final class LfPrintSettings implements PrinterMarker {
   @PrefKey(defInt = 1, key = "copies")
   public int copies = 1;
   @PrefKey(defInt = 65535, key = "papersize")
   public int paperSize = 65535;
   @PrefKey(defInt = 65535, key = "border")
   public int border = 65535;
   @PrefKey(defInt = 65535, key = "color")
   public int color = 65535;
   @PrefKey(defInt = 65535, key = "quality")
   public int quality = 65535;
   @PrefKey(defInt = 65535, key = "input_bin")
   public int inputBin = 65535;
   @PrefKey(defInt = 65535, key = "input_source_paper_id")
   public int inputSourcePaperId = 65535;
   @PrefKey(key = "flags")
   public long flags = 0xffffffffL;
}
