package app.concurrent;

import java.math.BigDecimal;

/**
 * Stores a number but defers parsing it until {@link #intValue()}, {@link #longValue()},
 * {@link #floatValue()} or {@link #doubleValue()} is called. Instances of
 * this class are immutable.
 */
public final class LazyNumber extends Number
  {
  public final String value;

  /**
   * Construct a {@code LazyNumber} with the specified unparsed {@code value}.
   */
  public LazyNumber(String value) {
    this.value = value;
  }

  /**
   * Tries int first, then long cut to 32 bits, then BigDecimal for decimals and exponents.
   * "4294967297" gives 1 through the long path; "1.5" gives 1 through BigDecimal.
   */
  @Override public int intValue() {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException nfe) {
      try {
        return (int) Long.parseLong(value);
      } catch (NumberFormatException nfe2) {
        // fall out
      }
    }
    return new BigDecimal(value).intValue();
  }

  @Override public long longValue() {
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      return new BigDecimal(value).longValue();
    }
  }

  /**
   * Parsed directly with no BigDecimal fallback, so malformed text throws NumberFormatException.
   */
  @Override public float floatValue() {
    return Float.parseFloat(value);
  }

  @Override public double doubleValue() {
    return Double.parseDouble(value);
  }

  @Override public String toString() {
    return value;
  }

  /**
   * Equality compares the raw text, so "1" and "1.0" are not equal.
   */
  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof LazyNumber) {
      LazyNumber other = (LazyNumber) obj;
      return (value == other.value) || value.equals(other.value);
    }
    return false;
  }

  @Override public int hashCode() {
    return value.hashCode();
  }
}
