package printer;

/**
 * One row of a printer's current settings as shown in a list: its label and its value text.
 */
public class PrinterSetting {

    public final String label;
    public final String value;

    public PrinterSetting(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
