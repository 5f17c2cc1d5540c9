package fileformat;

/**
 * A row of the file format list: the format's name, its detail text, whether it is the chosen one
 * and whether it is the PDF row, which carries the PDF options.
 */
public class FileFormatItem {
    public final String name;
    public final String detail;
    public boolean selected;
    public final boolean pdf;

    public FileFormatItem(String name, String detail, boolean selected, boolean pdf) {
        this.name = name;
        this.detail = detail;
        this.selected = selected;
        this.pdf = pdf;
    }
}
