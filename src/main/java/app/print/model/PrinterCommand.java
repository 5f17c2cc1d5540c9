package app.print.model;

/**
 * How a session talks to the printer. The ordinal picks the path: 1 reads the status only, 2
 * connects and sends, anything else is illegal.
 */
public enum PrinterCommand {
    NONE,
    GET_STATUS,
    SEND_COMMAND
}
