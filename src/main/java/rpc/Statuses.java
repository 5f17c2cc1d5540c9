package rpc;

/**
 * Internal image of the Statuses.
 */
public final class Statuses {
  /**
   * Same key instances as Status, re-exposed under this class.
   */
  public static final Metadata.Key asciiKey = Status.asciiKey;
  public static final Metadata.Key binaryKey = Status.binaryKey;
}
