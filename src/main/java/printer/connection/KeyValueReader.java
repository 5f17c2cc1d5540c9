package printer.connection;

/**
 * The shared printer connector that a session's content download is set up with (ConnectorHolder).
 */
public interface KeyValueReader {
}
