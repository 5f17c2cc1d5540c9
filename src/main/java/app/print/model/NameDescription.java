package app.print.model;

/**
 * Name with a description.
 */
public final class NameDescription {
    /**
     * Both fields start null and can be changed at any time.
     */
    public String name;
    public String description;
}
