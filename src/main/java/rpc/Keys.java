package rpc;

import java.nio.charset.Charset;
import java.util.BitSet;
import java.util.logging.Logger;

/**
 * Convenience methods for creating {@link Metadata.Key}s.
 */
public final class Keys {
  public static final Charset US_ASCII = Charset.forName("US-ASCII");

  // Reads the logger so that Metadata is initialized.
  static {
    Logger logger = Metadata.logger;
  }

  /**
   * Creates a {@link Metadata.Key}; names starting with ':' are pseudo headers.
   */
  public static Metadata.Key keyOf(String name, AsciiMarshaller marshaller) {
    // ":path" is a pseudo header. An empty name is not, and the length check avoids charAt on it.
    boolean pseudoHeader = name.length() > 0 && name.charAt(0) == ':';
    BitSet validT = Metadata.KeyChars.valid;
    return new Metadata.Key<>(name, pseudoHeader, marshaller);
  }

  public interface AsciiMarshaller<T> extends Metadata.Marshaller<T> {}
}
