package app.print.model;

/**
 * Holds a label string.
 */
public final class NameHolder {
    /**
     * Null until assigned; any string is accepted.
     */
    public String label;
}
