package app.concurrent;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

/**
 * A constructor that throws an exception with the specified message when
 * {@link #construct()} is called.
 */
public final class UnsupportedConstructor implements ObjectConstructor<Object>
{
  /**
   * Passed unchanged to every JsonIOException that construct() throws.
   */
  public final String message;

  public UnsupportedConstructor(String message)
  {
    this.message = message;
  }

  @Override
  public final Object construct()
  {
    throw new JsonIOException(message);
  }
}
