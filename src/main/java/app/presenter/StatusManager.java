package app.presenter;

import app.cache.CacheManager;
import printer.connection.ConnectorHolder;

/**
 * Holds what a printer session's content download needs: the printer connector and the cache of
 * model contents.
 */
public final class StatusManager {
    public final ConnectorHolder connector;
    public final CacheManager cacheManager;

    public StatusManager(ConnectorHolder connector, CacheManager cacheManager) {
        this.connector = connector;
        this.cacheManager = cacheManager;
    }
}
