package rpc;

import java.util.Map;

import util.ToStrings;

/**
 * Base class for providers described by a policy name, a priority and availability.
 */
public abstract class ServiceConfig extends Policy.Provider {
  // The configuration meaning "feature not used".
  public static final ConfigParsing.Result defaultPolicy = new ConfigParsing.Result(new UnusedConfig());

  /**
   * The priority of the config.
   */
  public abstract int getPriority();

  /**
   * Whether the config is available for use.
   */
  public abstract boolean isAvailable();

  /**
   * Gets the name of the policy.
   */
  public abstract String getPolicyName();

  /**
   * Returns the result meaning the service config is unused.
   */
  public ConfigParsing.Result parseConfig(Map<String, ?> rawServiceConfig) {
    // Always the shared unused result. Subclasses override this to parse real configs.
    return defaultPolicy;
  }

  public static final class UnusedConfig {
    @Override
    public final String toString() {
      return "service config is unused";
    }
  }

  @Override
  public final boolean equals(Object other) {
    // Identity equality means two providers with the same policy name and priority are still
    // distinct.
    return this == other;
  }

  @Override
  public final String toString() {
    // Output lists policy name, priority and availability, each computed through the abstract
    // getters on every call.
    ToStrings.ToStringHelper toStringHelper = ToStrings.toStringHelper(this);
    toStringHelper.addValue(getPolicyName(), "policy");
    toStringHelper.add("priority", String.valueOf(getPriority()));
    toStringHelper.addBoolean("available", isAvailable());
    return toStringHelper.toString();
  }
}
