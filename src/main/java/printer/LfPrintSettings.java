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
   // Large-format job settings, read by print.job2; each starts at the job factory's default.
   public int paperOrientation = -1;
   public int customPaperWidth = -1;
   public int customPaperHeight = -1;
   public int mediaType = -1;
   public int rotateManual = 2;
   public int fitPage = -1;
   public int rollFit = -1;
   public int duplexPrint = 65535;
   public int sharpness = 65535;
   public int cutMode = 65535;
   public long paperLength = 4294967295L;
   public int saveRollPaper = 65535;
   public int printCenter = 65535;
   public int dryingTime = 65535;
   public int vacuumStrength = 65535;
   public int edgeCutting = 65535;
   public int postProcessing = 65535;
   public boolean autoRotate = true;
   public int printAreaLeft;
   public int printAreaTop;
   public int printAreaWidth;
   public int printAreaHeight;
   public long rollPaperWidth;
   public int rotation = 65535;
   public int layoutMode = 1;
   public int paperSizeKind;
}
