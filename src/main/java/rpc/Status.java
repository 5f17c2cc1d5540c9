package rpc;

/**
 * The outcome of a call, carried in the trailing headers under these keys.
 */
public final class Status {
  /** The status code, as text. */
  public static final Metadata.Key asciiKey = Keys.keyOf("status", new Keys.AsciiMarshaller<String>() {});
  /** The encoded status details. */
  public static final Metadata.Key binaryKey = Keys.keyOf("status-details-bin", new Keys.AsciiMarshaller<String>() {});

  private Status() {
  }
}
