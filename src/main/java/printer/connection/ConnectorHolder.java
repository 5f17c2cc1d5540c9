/*
 * Keeps one lazily created ConnectorHolder, built on the first getInstance call under the class
 * lock.
 */
package printer.connection;

public final class ConnectorHolder implements KeyValueReader {
    public static ConnectorHolder instance;

    public static synchronized KeyValueReader getInstance() {
        if (instance == null) {
            instance = new ConnectorHolder();
        }
        return instance;
    }
}
