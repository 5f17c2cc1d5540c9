package app.concurrent;

/**
 * A constructor that throws an exception with the specified message when
 * {@link #a()} is called.
 */
public final class UnsupportedConstructor implements v_2<Object>
{
  /**
   * Passed unchanged to every C1.p_2 that a() throws.
   */
  public final String message;

  public UnsupportedConstructor(String message)
  {
    this.message = message;
  }

  @Override
  public final Object a()
  {
    throw new C1.p_2(message);
  }
}
