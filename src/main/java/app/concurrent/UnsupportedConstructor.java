package app.concurrent;

import com.google.gson.JsonIOException;

/**
 * A constructor that throws an exception with the specified message when
 * {@link #a()} is called.
 */
public final class UnsupportedConstructor implements v_2<Object>
{
  /**
   * Passed unchanged to every JsonIOException that a() throws.
   */
  public final String message;

  public UnsupportedConstructor(String message)
  {
    this.message = message;
  }

  @Override
  public final Object a()
  {
    throw new JsonIOException(message);
  }
}
