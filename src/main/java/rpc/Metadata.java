package rpc;

import java.util.BitSet;
import java.util.logging.Logger;

/**
 * Header entries sent with a call, each under a typed key.
 */
public final class Metadata {
  public static final Logger logger = Logger.getLogger(Metadata.class.getName());

  private Metadata() {
  }

  /**
   * Converts a header value to and from its text.
   */
  public interface Marshaller<T> {
  }

  /**
   * The characters a key name may hold: lower-case letters, digits and "-_.".
   */
  public static final class KeyChars {
    public static final BitSet valid = new BitSet(0x7f);

    static {
      valid.set('-');
      valid.set('_');
      valid.set('.');
      valid.set('0', '9' + 1);
      valid.set('a', 'z' + 1);
    }
  }

  /**
   * The key of a header entry: its name and the marshaller of its values.
   */
  public static final class Key<T> {
    public final String name;
    public final boolean pseudoHeader;
    public final Keys.AsciiMarshaller<T> marshaller;

    public Key(String name, boolean pseudoHeader, Keys.AsciiMarshaller<T> marshaller) {
      this.name = name;
      this.pseudoHeader = pseudoHeader;
      this.marshaller = marshaller;
    }

    @Override
    public String toString() {
      return "Key{name='" + name + "'}";
    }
  }
}
