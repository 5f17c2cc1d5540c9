package app.print.model2;

/**
 * Kind of a stored job. The ordinal selects the table: 0 copy, 1 fax, 2 send.
 */
public enum JobType {
    Copy,
    Fax,
    Send
}
