package app.writing

/**
 * Writes the data of a disk cache entry.
 */
interface EntryWriter
