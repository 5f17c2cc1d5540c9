package rpc;

import java.util.concurrent.atomic.AtomicLong;

import util.Checks;

/**
 * A type identifier with a unique, increasing id.
 */
public final class TypeId {
  /**
   * Starts at 0, and incrementAndGet makes the first id 1.
   */
  public static final AtomicLong nextId = new AtomicLong();

  public final String typeName;
  public final String description;
  public final long id;

  public TypeId(String typeName, String description, long id) {
    Checks.checkNotNull(typeName, "typeName");
    // Rejects null or empty names. The id is taken as given, so uniqueness holds only for
    // instances built by of().
    Checks.checkArgument(!typeName.isEmpty(), "empty type");
    this.typeName = typeName;
    this.description = description;
    this.id = id;
  }

  /**
   * Creates an instance of a new, unique TypeId.
   *
   * @param type the type to associate the TypeId with.
   * @param description a optional description of what the TypeId is used for, can be {@code null}
   * @return a new TypeId instance.
   */
  public static TypeId of(Class<?> type, String description) {
    String typeName = type.getSimpleName();
    if (typeName.isEmpty()) {
      // Nested classes with an empty simple name keep the part after the package. For example,
      // "com.x.Outer$1" with package "com.x" gives "Outer$1".
      typeName = type.getName().substring(type.getPackage().getName().length() + 1);
    }

    return new TypeId(typeName, description, nextId.incrementAndGet());
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    // Example: "Foo<3>: (bar)". The description part is omitted when null.
    sb.append(typeName + "<" + id + ">");

    if (description != null) {
      sb.append(": (").append(description).append(')');
    }

    return sb.toString();
  }
}
