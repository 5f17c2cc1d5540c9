package app.error;

/**
 * Where the scanner takes the original from: the platen (BOOK) or the feeder, one- or two-sided.
 */
public enum MediaType { BOOK, ADF, ADF_DUPLEX }
