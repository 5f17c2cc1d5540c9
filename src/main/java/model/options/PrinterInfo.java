/*
 * Plain option record: an int count and three strings, starting at 0 and empty.
 */
package model.options;

public final class PrinterInfo implements OptionBase {
    public int count = 0;
    public String path = "";
    public String name = "";
    public String url = "";
}
