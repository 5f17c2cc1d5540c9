package rpc;

/**
 * A policy that picks where calls go.
 */
public final class Policy {
  private Policy() {
  }

  /**
   * Makes the policy known under its name.
   */
  public abstract static class Provider {
  }
}
