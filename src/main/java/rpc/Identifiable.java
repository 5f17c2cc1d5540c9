package rpc;

/**
 * An object with an associated {@link TypeId}.
 */
public interface Identifiable<T> {
  /**
   * Gets the type associated this object.
   */
  TypeId getTypeId();
}
