package app.presenter;

import app.cache.CacheManager;
import printer.connection.KeyValueReader;

/**
 * Holds what a printer session's content download needs: the printer connector and the cache of
 * model contents.
 */
public final class StatusManager {
    public final KeyValueReader connector;
    public final CacheManager cacheManager;

    public StatusManager(KeyValueReader connector, CacheManager cacheManager) {
        this.connector = connector;
        this.cacheManager = cacheManager;
    }
}
