package app.printing;

/**
 * Plain holder of print option values.
 */
public final class PrintOptionsHolder {

    /**
     * Fields are public and mutable, and nothing checks their values.
     */
    public int widthPx;

    public int heightPx;

    public int dpi;

    public String title;

    public String description;
}
