package rpc;

/**
 * Generic channel builder.
 *
 * @param <T> The concrete type of this builder.
 */
public abstract class ChannelBuilder<T extends ChannelBuilder<T>> {

  /**
   * T is the concrete builder subclass, declared as the type parameter.
   */
  public abstract Endpoint build();
}
