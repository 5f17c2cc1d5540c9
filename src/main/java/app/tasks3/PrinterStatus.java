package app.tasks3;

/**
 * Printer state read from a copy job's error code.
 */
public enum PrinterStatus {
    OK,
    COVER_OPEN,
    PAPER_JAM,
    NO_PAPER,
    ERROR
}
