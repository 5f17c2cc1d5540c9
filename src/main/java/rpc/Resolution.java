package rpc;

/**
 * Result of a provider's resolution
 *
 */
public abstract class Resolution {
  /**
   * Unchecked exception carrying a message about a failed resolution.
   */
  public static final class ResolutionException extends RuntimeException {
    /**
     * Unchecked, so resolution failures propagate without throws declarations.
     */
    public ResolutionException(String message) {
      super(message);
    }
  }

  /**
   * Whether this resolution is ready.
   */
  public abstract boolean isReady();

  /**
   * Returns the resolved port.
   */
  public abstract int getPort();

  /**
   * Constructs a new {@link ChannelBuilder} for the given target.
   *
   * @param target the name of the target service
   */
  public abstract ChannelBuilder<?> forTarget(String target);
}
