package papersize;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.common.plist.CNMLStandardSizeInfo;
import sizeinfo.SizeEntry;

/**
 * The standard paper sizes read from the standard size list, in the order below.
 */
public final class PaperSizeTable {
    private static final String[] KEYS = {
            "SIZE_BUSINESSCARD_PORTRAIT", "SIZE_L_PORTRAIT", "SIZE_2L_PORTRAIT", "SIZE_4X6_PORTRAIT",
            "SIZE_POSTCARD_PORTRAIT", "SIZE_A5_PORTRAIT", "SIZE_16K_PORTRAIT", "SIZE_8K_PORTRAIT",
            "SIZE_STATEMENT_PORTRAIT", "SIZE_B5_PORTRAIT", "SIZE_A4_PORTRAIT", "SIZE_A4_LANDSCAPE",
            "SIZE_A3_PORTRAIT", "SIZE_LETTER_PORTRAIT", "SIZE_LETTER_LANDSCAPE", "SIZE_LEGAL_PORTRAIT",
            "SIZE_B4_PORTRAIT", "SIZE_11X17_PORTRAIT", "SIZE_128X128", "SIZE_640X480", "SIZE_800X600",
            "SIZE_1024X768", "SIZE_1280X1024", "SIZE_1600X1200", "SIZE_2048X1536", "SIZE_2272X1704",
            "SIZE_2592X1944"};

    public final int kind;
    public final ArrayList<SizeEntry> entries = new ArrayList<>();

    public PaperSizeTable(int kind) {
        this.kind = kind;
        for (String key : KEYS) {
            String name = CNMLStandardSizeInfo.getValue(key, "name");
            if (name == null) {
                continue;
            }
            SizeEntry entry = new SizeEntry();
            entry.name = name;
            entry.unit = CNMLStandardSizeInfo.getValue(key, "type");
            entry.width = parseDouble(CNMLStandardSizeInfo.getValue(key, "width"));
            entry.height = parseDouble(CNMLStandardSizeInfo.getValue(key, "height"));
            entry.horizontalDpi = (int) parseDouble(CNMLStandardSizeInfo.getValue(key, "resolutionX"));
            entry.verticalDpi = (int) parseDouble(CNMLStandardSizeInfo.getValue(key, "resolutionY"));
            entries.add(entry);
        }
    }

    private static double parseDouble(String value) {
        return value != null ? Double.parseDouble(value) : 0;
    }
}
