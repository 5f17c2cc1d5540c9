/*
 * Mutable settings record holding a copy count, a paper size code and a name.
 */
package app.print.model;

public final class PrinterState {
    public int copies;
    public int paperSize;
    public String name;
}
