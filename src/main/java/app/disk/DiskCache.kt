package app.disk

import app.keys.CacheKey
import app.writing.EntryWriter
import java.io.File

/**
 * A cache of files on disk: get gives the file kept for a key, or null; put writes an entry.
 */
interface DiskCache {
    fun get(key: CacheKey): File?

    fun put(key: CacheKey, writer: EntryWriter)
}
