package rpc;

/**
 * Parsing of a service config.
 */
public final class ConfigParsing {
  private ConfigParsing() {
  }

  /**
   * A parsed config.
   */
  public static final class Result {
    public final Object config;

    public Result(Object config) {
      this.config = config;
    }
  }
}
